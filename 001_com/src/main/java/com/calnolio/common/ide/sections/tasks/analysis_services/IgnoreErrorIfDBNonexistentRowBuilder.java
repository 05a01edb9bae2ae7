/*
 * Adds one checkbox row to a section, binding a Bool-typed field to the section model under
 * "ignoreErrorIfDBNonexistentKey". Its label text is supplied by adding a
 * BoolCheckBoxRenderingHint instance built with that text, rather than through the static
 * setLabelText used by the delete-if-exists rows.
 */
package com.calnolio.common.ide.sections.tasks.analysis_services;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public class IgnoreErrorIfDBNonexistentRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        PanelDataField checkbox = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        checkbox.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Fehlermeldung unterdrücken, wenn Datenbank nicht vorhanden")));
        // The key string must match the one the task reads, or the stored value is never picked
        // up.
        checkbox.setModelAndKey(model, "ignoreErrorIfDBNonexistentKey");
        rowPanel.addRow(LNLabel.createCaption(), new DefaultMainComponent(checkbox), FormAlignment.WEST);
    }

    /**
     * Stateless shared instance; create keeps nothing between calls.
     */
    public static final RowBuilder ROW_BUILDER = new IgnoreErrorIfDBNonexistentRowBuilder();
}
