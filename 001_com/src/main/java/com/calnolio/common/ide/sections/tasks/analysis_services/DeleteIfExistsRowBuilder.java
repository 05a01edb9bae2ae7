/*
 * Builds one form row holding a Bool-typed data field that is bound to the section model under
 * "propertyDeleteIfExistsKey". The German label text is attached to the field through
 * BoolCheckBoxRenderingHint. The class has no instance fields, so the single shared ROW_BUILDER
 * can serve every section that uses it.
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

/**
 * Defines a row that allows the Analysis Services task to delete the database if
 * it already exists.
 */
public class DeleteIfExistsRowBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        PanelDataField checkbox = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(checkbox, UIText.DE("Datenbank löschen, wenn bereits vorhanden"));
        // Binding to the model and key ties the field to the value stored under this key, so the
        // key must match the one the task reads.
        checkbox.setModelAndKey(model, "propertyDeleteIfExistsKey");
        // The caption is created with no text because the label text already sits on the checkbox,
        // and the field is anchored west in the main column.
        rowPanel.addRow(LNLabel.createCaption(), new DefaultMainComponent(checkbox), FormAlignment.WEST);
    }

    public static final RowBuilder ROW_BUILDER = new DeleteIfExistsRowBuilder();
}
