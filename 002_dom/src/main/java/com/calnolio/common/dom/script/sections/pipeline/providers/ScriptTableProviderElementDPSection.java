/*
 * Detail-panel section for a script table provider. In DP-section controller mode it puts a
 * configuration tab, an output tab and a debug tab in front of any tabs the superclass created.
 * The configuration tab holds a tree selection field bound to the model property
 * "scriptTableElement", which offers the variable root folders of the current root and accepts
 * only table-valued elements.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.pipeline.DebugTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * A UI representation for the script table provider.
 * In DP section mode it contains the configuration tab {@link ConfigurationDPSectionTab}
 * the output tab {@link OutputTab}
 * and the {@link DebugTab}
 */
public class ScriptTableProviderElementDPSection extends DefaultDOMDPSection {
    /**
     * The table field is the tab's only input; kill must deactivate it when the tab is discarded.
     */
    private static class ScriptTableConfigTab extends ConfigurationDPSectionTab {
        private DOMTreeSelectionField tableField;

        private ScriptTableConfigTab(DOMUIContext uiContext, DOMDPSectionModel model) {

            // The cast requires the current DOM root to be an AbstractUIRootNode; its variable
            // root folders form the selectable tree.
            AbstractUIRootNode root = (AbstractUIRootNode) uiContext.getCurrentDOMSection()
                    .getCurrentDOMRoot();
            tableField = new DOMTreeSelectionField(model,
                    "scriptTableElement",
                    new TableVariableValidator(),
                    root.getVariableRootFolderElements());

            add(0, 0, LNLabel.createCaption(UIText.DE("Tabelle (DE:Darstellung):")));
            add(1,0, tableField);
        }

        @Override
        protected void kill() {
            tableField.deactivate();
        }
    }

    private static class TableVariableValidator extends DOMTreeSelectionField.AbstractValidator {
        @Override
        public void validateSelection( TreeSelectionFieldTreePath path )  throws SelectionException {
            // Only the last node of the selected path is checked: a TableValueElement is accepted,
            // and any other node throws with a request to choose a table variable.
            if (!(path.getTreePath().getLastPathComponent() instanceof TableValueElement)) {
                throw new SelectionException(UIText.DE("Bitte wählen Sie eine Variable vom Typ Tabelle aus!"));
            }
        }
    }

    public ScriptTableProviderElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model,
            DOMGUIController.Mode controllerMode, DOMGUIController.Options... options) {
        super(uiContext, model, HelpID.create("ScriptDesigner.ScriptTableProvider"),
                controllerMode, options);
        // Each tab is inserted at index 0, so inserting them in reverse leaves the final order as
        // configuration, output, debug; in any other mode these tabs are not added.
        if (controllerMode.isDPSection()) {
            insertTab(0, new DebugTab(model));
            insertTab(0, new OutputTab(model, uiContext));
            insertTab(0, new ScriptTableConfigTab(uiContext, model));
        }
    }
}
