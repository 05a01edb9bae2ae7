/*
 * Builds the visibility row: a combo box bound to "keyVisibility" offering every
 * ComponentVisibility constant, next to a reference panel bound to "keyVisibilityReference" that
 * accepts field nodes. The same choices are offered as radio-button menu actions in
 * fillUserActionList. A listener on "keyVisibility" shows the reference panel only while REFERENCE
 * or NOT_AS_REFERENCE is selected. It also runs once at build time, so the panel starts in step
 * with the stored value.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.configuration.ComponentVisibility;

public class ComponentVisibilityRowBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel contentPanel, IDEContext context, IDEDPSectionModel model) {
        // Choose if component is visible for every user or a field has to start this
        PanelComboBoxModel componentVisibility = new PanelComboBoxModel();
        // values() keeps declaration order, so the combo lists the same choices in the same order
        // as the radio actions built in fillUserActionList.
        componentVisibility.setItemList(ComponentVisibility.values());
        componentVisibility.setModelAndKey(model, "keyVisibility");

        // The reference is stored under its own key, so switching visibility away from a reference
        // type hides the panel but leaves that key's value in place.
        NodeReferencePanel referencePanel = NodeReferencePanel.createPanel(context, model, "keyVisibilityReference", NodeClassType.FIELD);

        InnerFormPanel innerFormPanel = new InnerFormPanel();
        FormLayout pane = FormLayout.createEmbeddedDefault(innerFormPanel);
        ListSelectionField selection = new ListSelectionField(componentVisibility);
        pane.add(0, 0, selection, FormLayout.NORTHWEST);
        pane.add(1, 0, referencePanel, FormAlignment.NORTH_FILL);
        pane.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
        // Column 1 (the reference panel) takes spare width and row 0 takes spare height, so the
        // combo box keeps its natural size at the top left.
        pane.addColumnToFillIfSpaceAvailable(1);
        pane.addRowToFillIfSpaceAvailable(0);

        contentPanel.addRow(LNLabel.createCaption(UIText.DE("Sichtbarkeit:")), new DefaultActivatableComponent(innerFormPanel, selection), FormAlignment.WEST);

        // Registering and executing at once applies the current value straight away; with
        // registration alone the panel would keep its default visibility until the first change.
        model.registerAndExecutePropertyChangeListener("keyVisibility", evt -> updateComponentVisibility(model, referencePanel));
    }

    @Override
    public void fillUserActionList(UserActionList actionList, IDEContext context, IDENode node) {
        UserActionList actions = new UserActionList(UIText.DE("Sichtbarkeit"));
        for (ComponentVisibility type : ComponentVisibility.values()) {
            // type.toData() supplies the menu text, while the enum constant itself is the value
            // written to "keyVisibility" when the action runs.
            actions.add(new RadioButtonUserAction(context, node, "keyVisibility", type.toData(), type));
        }
        actionList.addChildren(actions);
    }

    /**
     * Every passed component gets the same visibility; this row passes only the reference panel.
     */
    private void updateComponentVisibility(final PanelModel model, final JComponent ... components) {
        Object value = model.getValue("keyVisibility");
        // Enum identity comparison: any other constant, and also null, yields false and hides the
        // components.
        boolean isRef = value == ComponentVisibility.REFERENCE || value == ComponentVisibility.NOT_AS_REFERENCE;
        for (JComponent c : components) {
            c.setVisible(isRef);
        }
    }

}
