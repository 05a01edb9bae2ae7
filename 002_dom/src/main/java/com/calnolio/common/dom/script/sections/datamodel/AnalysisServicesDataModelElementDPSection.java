/*
 * Lets the user pick the relational (JDBC) data model that an Analysis Services data model uses.
 * The tab fills a combo box model with the JDBCDataModelElement script elements found under the
 * section model's "jdbcDataModelRoot" and binds the selection to the key "jdbcDataModelElement".
 * The selector is activated when the tab is created and deactivated in kill, so these two calls go
 * together. The tab is inserted only for the exact DPSECTION mode.
 */
package com.calnolio.common.dom.script.sections.datamodel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

import ln.base_data.i18n.UIText;

/**
 * Detail panel section for an Analysis Services data model element.
 */
public class AnalysisServicesDataModelElementDPSection extends DefaultDOMDPSection {

    private static class DataModelElementTab extends ConfigurationDPSectionTab {

        private final PanelComboBoxModel jdbcModelSelector;
        private final ListSelectionField jdbcModelField;

        private DataModelElementTab(DOMDPSectionModel sectionModel) {
            jdbcModelSelector = new PanelComboBoxModel();
            jdbcModelField = new ListSelectionField();

            // The layout only places the field; the field is given its model afterwards.
            buildLayout();

            // The selected JDBC data model is stored under "jdbcDataModelElement", while the
            // choices come from the separate key "jdbcDataModelRoot".
            jdbcModelSelector.setModelAndKey(sectionModel, "jdbcDataModelElement");
            jdbcModelSelector.setItemList(InternalScriptUtil.getScriptElements((AbstractDOMNode) sectionModel.get("jdbcDataModelRoot"), JDBCDataModelElement.class));
            jdbcModelField.setModel(jdbcModelSelector);
            // This activation is matched by the deactivate call in kill; changing one means
            // changing the other.
            jdbcModelSelector.activate();
        }

        private void buildLayout() {
            add(0, 0, LNLabel.createCaption(UIText.DE("Relationales Datenmodell:")), FormPanel.LABEL_WEST);
            add(1, 0, jdbcModelField);
        }

        @Override
        protected void kill() {
            // Ends the activation started in the constructor when the tab is discarded.
            jdbcModelSelector.deactivate();
        }
    }

    public AnalysisServicesDataModelElementDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, DOMGUIController.Mode mode) {
        super(uiContext, sectionModel, HelpID.create("ScriptDesigner.ASDataModel"), mode);

        // The equality test adds the tab only for the exact DPSECTION mode.
        if (mode == DOMGUIController.Mode.DPSECTION) {
            insertTab(0, new DataModelElementTab(sectionModel));
        }
    }
}
