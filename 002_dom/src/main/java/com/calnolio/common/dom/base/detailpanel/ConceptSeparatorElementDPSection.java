/*
 * Edits the separator mode of the current node through four mutually exclusive radio buttons, and
 * shows its element type as a read-only bold label. The constructor first runs the base section
 * setup. It then gives each button its own radio model, bound to the shared key keySeparatorMode
 * with one SeparatorMode value. Finally, buildContent places the buttons and the label in a
 * two-column grid inside a scroll pane. The whole block is added as a fillable row of the base
 * section's content, so it grows with the section.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.ConceptSeparatorElement;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Detail panel section for viewing and editing {@link ConceptSeparatorElement}
 * objects.
 * 
 */
public class ConceptSeparatorElementDPSection extends AbstractDOMDPSection {
	private static final long serialVersionUID = -4711099250555571034L;
	private final LNRadioButton wholeLineButton = new LNRadioButton(UIText.DE("ganze Leerzeile"));
	private final LNRadioButton halfLineButton = new LNRadioButton(UIText.DE("halbe Leerzeile"));
	private final LNRadioButton singleLineButton = new LNRadioButton(UIText.DE("einfache Linie"));
	private final LNRadioButton doubleLineButton = new LNRadioButton(UIText.DE("doppelte Linie"));
	private final InnerFormPanel radioPanel = new InnerFormPanel();
	private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);

	/**
	 * Show details of the contents of the current node in the DP section.
	 */
	public ConceptSeparatorElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel,
			DOMGUIController.Mode mode) {
		// This must run first: the base constructor sets up the layout that addRow later adds to
		// and, in detail panel mode, registers for validation messages.
		super(uiContext, dpSectionModel, mode);
		// create Buttons
		PanelRadioButtonModel buttonModel1 = new PanelRadioButtonModel();
		PanelRadioButtonModel buttonModel2 = new PanelRadioButtonModel();
		PanelRadioButtonModel buttonModel3 = new PanelRadioButtonModel();
		PanelRadioButtonModel buttonModel4 = new PanelRadioButtonModel();
		wholeLineButton.setModel(buttonModel1);
		halfLineButton.setModel(buttonModel2);
		singleLineButton.setModel(buttonModel3);
		doubleLineButton.setModel(buttonModel4);
		buttonModel1.setModelAndKey(dpSectionModel, "keySeparatorMode",
				ConceptSeparatorElement.SeparatorMode.EMPTY_WHOLE_LINE);
		buttonModel2.setModelAndKey(dpSectionModel, "keySeparatorMode",
				ConceptSeparatorElement.SeparatorMode.EMPTY_HALF_LINE);
		buttonModel3.setModelAndKey(dpSectionModel, "keySeparatorMode",
				ConceptSeparatorElement.SeparatorMode.SEVERAL_LINE);
		buttonModel4.setModelAndKey(dpSectionModel, "keySeparatorMode",
				ConceptSeparatorElement.SeparatorMode.DOUBLE_LINE);
		// call the rest of the construction
		buildContent(dpSectionModel);
	}

	private void buildContent(DOMDPSectionModel dpSectionModel) {
		InnerFormPanel generalPanelBannered = new InnerFormPanel();

		// --- Top Panel ---
		generalPanelBannered.setScrollableTracksViewPortWidth(false);

		LNScrollPane scrollPane = LNScrollPane.create(generalPanelBannered);
		FormLayout generalPanelBanneredLayout = FormLayout.createEmbeddedDefault(generalPanelBannered);

		// --- Radio Buttons ---
		ButtonGroup group = new ButtonGroup();
		group.add(wholeLineButton);
		group.add(halfLineButton);
		group.add(singleLineButton);
		group.add(doubleLineButton);
		VerticalFormFlowLayout radioLayout = VerticalFormFlowLayout.createForRadioButtons(radioPanel);
		radioLayout.addRow(wholeLineButton);
		radioLayout.addRow(halfLineButton);
		radioLayout.addRow(singleLineButton);
		radioLayout.addRow(doubleLineButton);
		// The extra gap before the third button separates the two empty-line options from the two
		// line options.
		radioLayout.setVerticalGapBefore(singleLineButton, FormGap.GAP_BETWEEN_HORIZONTAL_RADIO_BUTTONS);

		PanelLabel typeDisplayField = new PanelLabel(dpSectionModel, "keyElementType");
		typeDisplayField.setFont(LookAndFeel.FONT_STANDARD_BOLD);

		// In this grid, column 0 holds the captions and column 1 the values; row 0 is the element
		// type and row 1 the radio buttons.
		generalPanelBanneredLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.LABEL_WEST);
		generalPanelBanneredLayout.add(1, 0, typeDisplayField, FormAlignment.WEST);
		generalPanelBanneredLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Darstellung:")), FormAlignment.LABEL_WEST);
		generalPanelBanneredLayout.add(1, 1, radioPanel, FormAlignment.WEST);
		// The scroll pane is set to take the general panel's free width and height.
		generalPanel.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
		generalPanel.addColToFillIfSpaceAvailable(scrollPane);
		generalPanel.addRowToFillIfSpaceAvailable(scrollPane);

		addRow(generalPanel, true);

	}

}
