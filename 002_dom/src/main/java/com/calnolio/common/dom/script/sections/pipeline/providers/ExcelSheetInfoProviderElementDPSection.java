/*
 * Detail section for a provider that reads sheet information from an Excel workbook. In
 * detail-panel mode it shows, in order, a workbook tab, an output tab and a debug tab. The
 * workbook tab is a caption and a selector bound to the model's "connectionElement". The selector
 * lists every Excel workbook connection in the current script.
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
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

import ln.base_data.i18n.UIText;

public class ExcelSheetInfoProviderElementDPSection extends DefaultDOMDPSection {

    private static class ExcelSheetTab extends ConfigurationDPSectionTab {

        private final ListSelectionField sheetSelector;

        private ExcelSheetTab(DOMUIContext uiContext, DOMDPSectionModel model) {
            super();

            // Binding the combo model to "connectionElement" writes the chosen workbook connection
            // into that model property.
            PanelComboBoxModel comboBoxModel = new PanelComboBoxModel(model, "connectionElement");
            // The current DOM root must be a Script for the cast and for collecting its
            // connections.
            Script script = (Script) uiContext.getCurrentDOMSection().getCurrentDOMRoot();
            // Only connections of the Excel workbook type are offered.
            comboBoxModel.setItemList(script.getAllConnectionsFromType(ExcelWorkbookConnectionElement.class));
            sheetSelector = new ListSelectionField(comboBoxModel);
            sheetSelector.activate();

            add(0, 0, LNLabel.createCaption(UIText.DE("Excel-Arbeitsmappe:")));
            // The caption sits in column 0 and the selector in column 1 of the same row.
            add(1, 0, sheetSelector);
        }

        @Override
        protected void kill() {
            // nothing to do
        }
    }

    public ExcelSheetInfoProviderElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode, HelpID helpID, DOMGUIController.Options... options) {
        super(uiContext, model, helpID, mode, options);

        if (mode.isDPSection()) {
            // Every tab is inserted at index 0, so the insertion order debug, output, workbook
            // gives the final order workbook, output, debug.
            insertTab(0, new DebugTab(model));

            insertTab(0, new OutputTab(model, uiContext));

            insertTab(0, new ExcelSheetTab(uiContext, model));
        }
    }
}
