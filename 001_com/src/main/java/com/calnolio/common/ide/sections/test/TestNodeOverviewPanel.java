/*
 * Shows a titled form panel with a heading line and one symbol-typed data field bound to the
 * "symbol" key of the section model. The constructor registers the panel as its own usable
 * callback, then creates and binds the field, then lays out the rows, so the field exists before
 * buildLayout places it. The callback answers false for every usable and every requested
 * usability.
 */
package com.calnolio.common.ide.sections.test;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelOverviewPanel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import javax.swing.JComponent;

import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Exemplary implementation of a custom overview panel
 */
public class TestNodeOverviewPanel extends FormPanel implements IDEDetailPanelOverviewPanel, Usable.Callback {

	public static final IDEDetailPanelOverviewPanel.OverviewPanelMetaInfo OVERVIEW_PANEL_META_INFO = TestNodeOverviewPanel::new;

	private final PanelDataField symbolField;

	public TestNodeOverviewPanel(IDEContext context, final IDEDPSectionModel sectionModel) {
		super(Text.valueOf("Auf einen Blick"), true);

		// The callback must be set here, before any usability request can reach it.
		setUsableCallback(this);

		symbolField = new PanelDataField(context, UserDefinedDataType.valueOf(Symbol.TYPE));
		symbolField.setModelAndKey(sectionModel, "symbol");

		buildLayout();
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}

	@NotNull
	@Override
	public JComponent getJComponent() {
		// The panel itself is the Swing component, so no wrapper is built.
		return this;
	}

	@Override
	public boolean shouldSetUsable(Usable usable, boolean usability) {
		return false;
	}

	private void buildLayout() {
		// Row 0 spans both columns to hold the heading; row 1 puts the caption in column 0 and the
		// field in column 1.
		getFormLayout().add(0, 0, 2, 1, LNLabel.createMessageLabel(Text.valueOf("Das wichtigste auf einen Blick:")),
				FormAlignment.WEST);

		getFormLayout().add(0, 1, LNLabel.createCaption(Text.valueOf("Symbol:")), FormAlignment.WEST);
		getFormLayout().add(1, 1, symbolField);
	}
}
