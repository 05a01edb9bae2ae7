/*
 * Builds the detail panel for a connection node by putting a configuration tab in front of the
 * default section's tabs. The tab binds a selection field to the section model under
 * TestConnectionNode.SUB_CONNECTION_KEY and offers the current node's children as choices. It also
 * listens for property changes on that key so it can refresh itself. Its icon reflects whether the
 * model holds a sub-connection.
 */
package com.calnolio.common.dom.base.test.node;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class TestConnectionNodeDPSection extends DefaultDOMDPSection {

    private static class ConnectionTab extends DOMDPSectionTab {

        private final PanelComboBoxModel comboBoxModel = new PanelComboBoxModel();
        private final ListSelectionField selectionField = new ListSelectionField(comboBoxModel);
        private final DOMDPSectionModel model;

        private ConnectionTab(DOMDPSectionModel model) {
            this.model = model;
            // propertyChangeListener already holds its listener here, although it is declared
            // further down, because instance field initializers run before the constructor body.
            this.model.getPropertyChangeFacade().addPropertyChangeListener(propertyChangeListener);
            // The choices are the current node's children, read when the tab is built.
            comboBoxModel.setItemList(getChildNodes());
            // Binds the field to the same key that ConnectionEditController reads and writes.
            comboBoxModel.setModelAndKey(this.model, TestConnectionNode.SUB_CONNECTION_KEY);
            selectionField.activate();
            getFormLayout().add(0, 0, LNLabel.createCaption(UIText.DE("Unterverbindung:")));
            getFormLayout().add(1, 0, selectionField);
        }

        public Data getTabName() {
            return UIText.DE("Konfiguration");
        }

        @NotNull
        public Symbol getSymbol() {
            // CONFIG_16 is shown when the model reports a sub-connection, otherwise no symbol.
            if(model.get(TestConnectionNode.SUB_CONNECTION_KEY) != null){
                return Symbol.CONFIG_16;
            }
            return Symbol.NIL;
        }

        protected Data getTooltip() {
            return UIText.DE("weitere Verbindungen");
        }

        protected void kill() {

        }

        private List<? extends AbstractDOMNode> getChildNodes(){
            return model.getCurrentNode().getChildren();
        }

        private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                // Only changes to the key this tab edits trigger updateTab; other model properties
                // are ignored.
                if(propertyChangeEvent.getPropertyName().equals(TestConnectionNode.SUB_CONNECTION_KEY)){
                    updateTab();
                }
            }
        };

    }

    public TestConnectionNodeDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
        super(uiContext, model, mode);
        // Index 0 places this tab ahead of the default section's tabs.
        insertTab(0, new ConnectionTab(model));
    }


}
