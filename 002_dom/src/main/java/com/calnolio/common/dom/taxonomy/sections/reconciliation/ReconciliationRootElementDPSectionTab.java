/*
 * Binds a checkbox to the section model's "isActive" property and a combo of all
 * ReconciliationType values to its "type" property, inside a scrolling form. The constructor loads
 * both values from the model, attaches listeners and lays out the form. A combo selection is
 * written to "type" at once. Unchecking the box opens a deferred confirmation dialog, and only
 * after a yes are the algorithm controls hidden, "isActive" set to false and the type reset to
 * RECEIVER_RESOLVES.
 */
package com.calnolio.common.dom.taxonomy.sections.reconciliation;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.taxonomy.elements.enums.ReconciliationType;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel tab for editing the reconciliation settings of a taxonomy.
 * This panel provides an active flag and the reconciliation type.
 */
public class ReconciliationRootElementDPSectionTab extends DOMDPSectionTab {

	private static final long serialVersionUID = -8891823023418238734L;

	/**
	 * On each "selectionChanged" event it writes the combo's current item to "type", and ignores
	 * events whose source is not typeModel.
	 */
	private final class TypeChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent pChangeEvent) {
			if (pChangeEvent.getSource() == typeModel) {
				sectionModel.set(
						"type",
						typeModel.getSelectedItem());
			}
		}
	}

	private final TypeChangeListener typeChangeListener = new TypeChangeListener();

	private final LNCheckBox activeCheckBox = new LNCheckBox(UIText
			.DE("IC-Abstimmung aktivieren"));
	private final LNLabel algorithmHeadline = LNLabel
			.createInnerHeadline(UIText.DE("Abstimmverfahren:"));
	private final LNLabel relationsCaption = LNLabel
			.createCaption(UIText.DE("Leistungsbeziehungen:"));
	private final LNLabel pairsCaption = LNLabel
			.createCaption(UIText.DE("Paarkombinationen:"));
	private final LNLabel hintLabel = LNLabel.createMenuLabel(
			UIText.DE("Die Partner müssen Differenzen gemeinsam klären"), false);

	private final LNComboBoxModel typeModel = new DefaultLNComboBoxModel(
			ReconciliationType.values());
	private final ListSelectionField typeSelectionField = new ListSelectionField(
			typeModel);

	private final DOMDPSectionModel sectionModel;
	private final DOMUIContext uiContext;

	/**
	 * Creates a new instance.
	 * 
	 * @param pUIContext
	 *            the UI context
	 * @param pModel
	 *            the section model for reconciliation settings
	 */
	public ReconciliationRootElementDPSectionTab(
			final DOMUIContext pUIContext, final DOMDPSectionModel pModel) {
		// All field initializers, including activeItemListener declared further down, have run by
		// now, so initComponents can register it.
		super();
		sectionModel = pModel;
		uiContext = pUIContext;
		initComponents();
		buildLayout();
	}

    @Override
    @NotNull
    public Data getTabName() {
        return UIText.DE("IC-Abstimmung");
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    @NotNull
    protected Data getTooltip() {
        return Text.NIL;
    }

	@Override
	protected void kill() {
		// nop
	}

	private void initComponents() {
		// The model must hold a non-null Boolean under "isActive", because it is unboxed here.
		// Both values are loaded before their listeners are attached, so the initial state neither
		// opens the dialog nor writes "type" back.
		activeCheckBox.setSelected((Boolean) sectionModel
				.get("isActive"));
		activeCheckBox.addItemListener(activeItemListener);
		typeModel.setSelectedItem(sectionModel
				.get("type"));
		typeModel.getPropertyChangeFacade().addPropertyChangeListener(
				"selectionChanged",
				typeChangeListener);
		typeSelectionField.setMaximumSize(null);
		// Matches font and visibility to the loaded state and writes it back to the model; an
		// inactive setting also resets the type at this point.
		applyActiveState();
	}

	private void buildLayout() {
		// overlaying layout: contents of the scroll pane
		{
			// Row 0 holds the checkbox across both columns, and rows 1 to 3 hold the headline and
			// the two caption/value pairs, separated by block gaps.
			FormLayout overlayingLayout = getOverlayingFormLayout();

			// active checkbox
			overlayingLayout.add(0, 0, 2, 1, activeCheckBox);

			// algorithm chooser
			overlayingLayout.add(0, 1, algorithmHeadline);
			overlayingLayout.add(0, 2, relationsCaption);
			overlayingLayout.add(1, 2, typeSelectionField);
			overlayingLayout.add(0, 3, pairsCaption);
			overlayingLayout.add(1, 3, hintLabel);

			overlayingLayout.setVerticalGapBefore(1, FormGap.BLOCK_GAP);
			overlayingLayout.setVerticalGapBefore(2, FormGap.BLOCK_GAP);
			overlayingLayout.setVerticalGapBefore(3, FormGap.BLOCK_GAP);
			overlayingLayout.setVerticalGapBefore(4, FormGap.BLOCK_GAP);
		}

		// main layout: scroll pane filling the available space
		{
			LNScrollPane scrollPane = getScrollPane();

			getFormLayout().add(0, 0, scrollPane, FormLayout.BOTH_FILL);
			// The scroll pane takes all remaining space in both directions.
			getFormLayout().addRowToFillIfSpaceAvailable(scrollPane);
			getFormLayout().addColumnToFillIfSpaceAvailable(scrollPane);
		}
	}

	private final ItemListener activeItemListener = new ItemListener() {

		@Override
		public void itemStateChanged(final ItemEvent pEvent) {
			// A deselection is not applied at once: the dialog runs later through invokeLater, and
			// until then the model still reports active. Answering no reselects the box, which
			// fires a SELECTED event and reapplies the unchanged active state.
			if (pEvent.getStateChange() == ItemEvent.DESELECTED) {
				LNSwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						boolean yes = LNOptionPane
								.showYesNoDialog(
										uiContext.getCurrentDOMSection()
												.getXWindow(),
										UIText.DE("IC-Abstimmung deaktivieren"),
										UIText
												.DE("Möchten Sie wirklich die IC-Abstimmung deaktivieren und alle Leistungsbeziehungen löschen?"));
						if (!yes) {
							activeCheckBox.setSelected(true);
						} else {
							applyActiveState();
						}
					}
				});
			} else {
				applyActiveState();
			}
		}
	};

	/**
	 * Called on load, on selection and after a confirmed deselection.
	 */
	private void applyActiveState() {
		boolean isActive = activeCheckBox.isSelected();
		activeCheckBox.setFont(isActive ? LookAndFeel.FONT_STANDARD_BOLD
				: LookAndFeel.FONT_STANDARD);
		sectionModel.set("isActive",
				isActive);
		algorithmHeadline.setVisible(isActive);
		relationsCaption.setVisible(isActive);
		typeSelectionField.setVisible(isActive);
		pairsCaption.setVisible(isActive);
		hintLabel.setVisible(isActive);
		// The type is set on the combo and directly on the model, so "type" holds
		// RECEIVER_RESOLVES whether or not the combo fires a selection event.
		if (!isActive) {
			typeModel.setSelectedItem(ReconciliationType.RECEIVER_RESOLVES);
			sectionModel.set("type",
					ReconciliationType.RECEIVER_RESOLVES);
		}
	}
}
