/*
 * Adds the action type row: a labelled combo box that lists every ActionType value and writes the
 * choice into the action model under "keySelectedActionType". This is the key the other row
 * builders pass to LateModelBinder.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Arrays;

import ln.base_data.i18n.UIText;

public class ActionTypeRowBuilder implements RowBuilder
{
    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel actionModel)
    {
        LNLabel label = LNLabel.createCaption(UIText.DE("Aktion:"));

        ListSelectionField actionTypeCombo = new ListSelectionField();
        PanelComboBoxModel comboBoxModel = new PanelComboBoxModel();
        // Binding to the model and key lets the combo read and store the selection directly in the
        // action model; the item list is then filled with all ActionType values in declaration
        // order.
        comboBoxModel.setModelAndKey(actionModel, "keySelectedActionType");
        actionTypeCombo.setModel(comboBoxModel);
        comboBoxModel.setItemList(Arrays.asList(ActionType.values()));

        rowPanel.addRow(label, new DefaultActivatableMainComponent(actionTypeCombo), FormAlignment.WEST);

    }
}
