/*
 * Builds the detail section of an Excel sheet provider. The base section is created first, and in
 * detail-panel mode three tabs are inserted before any tabs it already has. The sheet tab binds a
 * workbook combo, a sheet name field and a first-data-row field to the section model keys
 * "connectionElement", "sheetName" and "firstDataRow". The workbook selector is activated when the
 * tab is built and deactivated in kill, so those two calls pair up over the tab's life.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.connections.ExcelWorkbookConnectionElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.pipeline.DebugTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

/**
 * Detail section of the Excel sheet provider: the workbook, the sheet and the first data row, the
 * output columns and the debug rows.
 */
public class ExcelSheetProviderElementDPSection extends DefaultDOMDPSection {

	private static class ExcelSheetTab extends ConfigurationDPSectionTab {

		/**
		 * Kept as a field only so that kill can deactivate the same selector the constructor
		 * activated.
		 */
		private final ListSelectionField workbookSelector;

		private ExcelSheetTab(DOMUIContext uiContext, DOMDPSectionModel model) {
			PanelComboBoxModel comboBoxModel = new PanelComboBoxModel(model, "connectionElement");
			// The root of the section currently shown is cast to Script, so this tab expects a
			// script to be open; that script's Excel workbook connections become the combo's
			// choices.
			Script script = (Script) uiContext.getCurrentDOMSection().getCurrentDOMRoot();
			comboBoxModel.setItemList(script.getAllConnectionsFromType(ExcelWorkbookConnectionElement.class));
			workbookSelector = new ListSelectionField(comboBoxModel);
			workbookSelector.activate();

			// Bounds are 1 to Double.MAX_VALUE: the first data row is a 1-based row number, so
			// values below 1 are out of range.
			PanelFormattedNumberField firstDataRowField = new PanelFormattedNumberField(LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, 1.0, Double.MAX_VALUE);
			firstDataRowField.setModelAndKey(model, "firstDataRow");

			// Column 0 holds the captions and column 1 the fields, one row per setting.
			add(0, 0, LNLabel.createCaption(UIText.DE("Excel-Arbeitsmappe:")), FormAlignment.LABEL_WEST);
			add(1, 0, workbookSelector, FormAlignment.WEST);
			add(0, 1, LNLabel.createCaption(UIText.DE("Arbeitsblatt:")), FormAlignment.LABEL_WEST);
			add(1, 1, new PanelStringField(model, "sheetName", LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD), FormAlignment.WEST);
			add(0, 2, LNLabel.createCaption(UIText.DE("Erste Datenzeile:")), FormAlignment.LABEL_WEST);
			add(1, 2, firstDataRowField, FormAlignment.WEST);
		}

		@Override
		protected void kill() {
			workbookSelector.deactivate();
		}
	}

	public ExcelSheetProviderElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode, HelpID helpID,
	        DOMGUIController.Options... options) {
		super(uiContext, model, helpID, mode, options);
		// Inserting at 0 each time gives the order sheet, output, debug.
		if (mode.isDPSection()) {
			insertTab(0, new DebugTab(model));
			insertTab(0, new OutputTab(model, uiContext));
			insertTab(0, new ExcelSheetTab(uiContext, model));
		}
	}
}
