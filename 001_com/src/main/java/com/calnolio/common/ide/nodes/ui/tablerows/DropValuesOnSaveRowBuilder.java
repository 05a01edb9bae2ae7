/*
 * Adds one row that has no caption and holds a single Bool check box labelled "Werte beim
 * Speichern verwerfen". The check box is bound to the section model under keyIsDropValuesForTable.
 * Its Bool type makes it render as a check box, and the rendering hint supplies its text.
 */
package com.calnolio.common.ide.nodes.ui.tablerows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/**
 * Creates the row to configure whether values are dropped when a table is saved.
 */
final class DropValuesOnSaveRowBuilder implements RowBuilder {

  @Override
  public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel sectionModel) {

    PanelDataField isDropValuesForTableField =
        new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));

    BoolCheckBoxRenderingHint.setLabelText(isDropValuesForTableField, (Data) UIText.DE("Werte beim Speichern verwerfen"));
    isDropValuesForTableField.setModelAndKey(sectionModel,
        "keyIsDropValuesForTable");
    // The label argument is null because the check box carries its own label text, so the caption
    // column stays empty.
    rowPanel.addRow(null, new DefaultMainComponent(isDropValuesForTableField), FormAlignment.WEST);
  }
}
