/*
 * Builds the detail panel for a calculated member. Only in a detail-panel mode does it insert one
 * configuration tab at position 0. That tab binds three widgets to the section model keys
 * "hierarchy", "expression" and "memberVisible", so edits reach the model through the panel
 * widgets and not through code in this class. The tab arranges them in a two-column form in which
 * the expression area takes the spare space.
 */
package com.calnolio.common.dom.script.sections.datamodel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;

import ln.base_data.i18n.UIText;

/**
 * Detail panel section for an Analysis Services calculated member.
 */
public class AnalysisServicesCalculatedMemberDPSection extends DefaultDOMDPSection {

    private static class CalculatedMemberTab extends ConfigurationDPSectionTab {

        private final PanelStringField hierarchyField;
        private final PanelStringArea expressionArea;
        private final PanelCheckBox visibleCheckBox;

        /**
         * The widgets are bound to their model keys before buildLayout places them. The
         * constructor is private, so only the enclosing section creates this tab.
         */
        private CalculatedMemberTab(DOMDPSectionModel sectionModel) {

            hierarchyField = new PanelStringField();
            expressionArea = new PanelStringArea();
            visibleCheckBox = new PanelCheckBox(UIText.DE("Berechnetes Element ist sichtbar"));

            hierarchyField.setModelAndKey(sectionModel, "hierarchy");
            expressionArea.setModelAndKey(sectionModel, "expression");
            visibleCheckBox.setModelAndKey(sectionModel, "memberVisible");

            buildLayout();
        }

        /**
         * There is nothing to release here, because this tab registers no listeners and activates
         * no widgets.
         */
        @Override
        protected void kill() {}

        private void buildLayout() {
            add(0, 0, LNLabel.createCaption(UIText.DE("übergeordnetes Element:")), FormPanel.LABEL_WEST);
            add(1, 0, hierarchyField);

            add(0, 1, LNLabel.createCaption(UIText.DE("Ausdruck:")), FormPanel.LABEL_WEST);
            add(1, 1, expressionArea, FormPanel.BOTH_FILL);

            // The check box spans both columns (width 2, height 1) in row 2, and its own text
            // serves as its label.
            add(0, 2, 2, 1, visibleCheckBox);

            // Letting the expression area's column absorb free space gives the multi-line
            // expression room to grow.
            addColToFillIfSpaceAvailable(expressionArea);
        }
    }

    public AnalysisServicesCalculatedMemberDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, DOMGUIController.Mode mode) {
        super(uiContext, sectionModel, HelpID.create("ScriptDesigner.ASCalculatedMember"), mode);
        // The tab is added only when the mode is a detail-panel section. In other modes the
        // section holds only what the base class builds.
        if (mode.isDPSection()) {
            insertTab(0, new CalculatedMemberTab(sectionModel));
        }
    }
}
