/*
 * Builds one checkbox row bound to the section model under "propJDBCDeleteIfExistsKey", labelled
 * through BoolCheckBoxRenderingHint.setLabelText. It is laid out like the Analysis Services
 * delete-if-exists row but uses a separate key, so the two settings never share a stored value.
 * The class is stateless, so ROW_BUILDER is shared.
 */
package com.calnolio.common.ide.sections.tasks.connection;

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
 * Defines a row that allows deleting the SQL tables if they already exist.
 */
public class DeleteIfExistsRowBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        PanelDataField checkbox = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(checkbox, UIText.DE("SQL-Tabellen löschen, wenn bereits vorhanden"));
        checkbox.setModelAndKey(model, "propJDBCDeleteIfExistsKey");
        // The empty caption keeps the checkbox in the main column, level with labelled rows above
        // and below.
        rowPanel.addRow(LNLabel.createCaption(), new DefaultMainComponent(checkbox), FormAlignment.WEST);
    }

    public static final RowBuilder ROW_BUILDER = new DeleteIfExistsRowBuilder();
}
