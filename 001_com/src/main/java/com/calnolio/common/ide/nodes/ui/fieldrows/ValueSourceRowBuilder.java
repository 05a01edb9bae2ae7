/*
 * Adds a captioned combo box row for choosing where a value comes from. The choices are read once
 * from "keyAvailableValueSourceTypes", and the selection is bound to "keyValueSource", which other
 * rows watch to enable or disable their fields.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Arrays;
import java.util.List;

import ln.base_data.i18n.UIText;

final class ValueSourceRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel panel, IDEContext ideContext, IDEDPSectionModel parent) {
        LNLabel label = LNLabel.createCaption(UIText.DE("Werteherkunft:"));
        final PanelComboBoxModel selectionBox = createValueSourceComboModel(parent);
        ListSelectionField selection = new ListSelectionField(selectionBox);
        // The selection field is wrapped in an activatable main component and aligned to the west.
        panel.addRow(label, new DefaultActivatableMainComponent(selection), FormAlignment.WEST);
    }

    private PanelComboBoxModel createValueSourceComboModel(PanelModel parent) {
        PanelComboBoxModel comboBoxModel = new PanelComboBoxModel();
        // "keyAvailableValueSourceTypes" must hold a List. Its elements are copied through toArray
        // into a fixed-size list, so later changes to the model's list do not alter the offered
        // items.
        comboBoxModel.setItemList(
            Arrays.asList(((List<?>) parent.getValue("keyAvailableValueSourceTypes")).toArray()));
        // Binding to "keyValueSource" makes a selection write the chosen type into the model,
        // which triggers the usability listeners of the value and data-type rows.
        comboBoxModel.setModelAndKey(parent, "keyValueSource");
        return comboBoxModel;
    }
}
