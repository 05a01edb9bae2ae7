/*
 * Builds the detail panel for a provider node by putting a configuration tab in front of the
 * default section's tabs. The tab binds a selection field to the section model under
 * TestProviderNode.KEY_CONNECTION. It fills the field with the connections of the folder tracked
 * by the tree's TestRootNode. Unlike the connection tab it registers no property listener, and its
 * symbol and tooltip are always empty.
 */
package com.calnolio.common.dom.base.test.node;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class TestProviderNodeDPSection extends DefaultDOMDPSection {

    private static class ProviderTab extends DOMDPSectionTab {

        private final PanelComboBoxModel comboBoxModel = new PanelComboBoxModel();
        private final ListSelectionField selectionField = new ListSelectionField(comboBoxModel);
        private final DOMDPSectionModel model;

        private ProviderTab(DOMDPSectionModel model){
            this.model = model;
            // The choices are gathered once, before the field is bound to the model.
            comboBoxModel.setItemList(getConnectionOptions());
            // Binds to the same key that ProviderEditController reads and writes.
            comboBoxModel.setModelAndKey(model, TestProviderNode.KEY_CONNECTION);
            selectionField.activate();
            getFormLayout().add(0,0, LNLabel.createCaption(Text.valueOf("Verbindung:")));
            getFormLayout().add(1,0, selectionField);
        }

        public Data getTabName() {
            return UIText.DE("Konfiguration");
        }

        @NotNull
        public Symbol getSymbol() {
            return Symbol.NIL;
        }

        protected Data getTooltip() {
            return Text.NIL;
        }

        protected void kill() {

        }

        private List<TestConnectionNode> getConnectionOptions(){
            final AbstractDOMNode nod = model.getCurrentNode();
            // Without a current node there are no choices, and an empty list is returned instead
            // of failing.
            if(nod == null){
                return Collections.emptyList();
            }
            final AbstractDOMRootNode rootNode = nod.getDOMRootNode();
            // Only a TestRootNode can supply connections, through getConnecitons, which reads the
            // single folder it tracks; any other root type yields no choices.
            if(rootNode instanceof TestRootNode){
                return((TestRootNode)rootNode).getConnecitons();
            }

            return Collections.emptyList();
        }

    }

    public TestProviderNodeDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
        super(uiContext, model, mode);
        insertTab(0, new ProviderTab(model));
    }

}
