/*
 * Adds two rows to a row panel: a text field for the SQL table name bound to propTableNameKey, and
 * a checkbox bound to propDeleteIfExistsKey. The checkbox's label asks for an existing table to be
 * deleted. Both fields are bound directly to the section model. The builder keeps no state, so the
 * single ROW_BUILDER instance can serve every panel.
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
import ln.base_data.text.Text;

public class TableNameFieldRowBuilder implements RowBuilder {

  @Override
  public void create(final IDERowPanel rowPanel, final IDEContext ideContext, final IDEDPSectionModel dpSectionModel) {
    // This field edits the table name stored at "propTableNameKey".
    final PanelDataField tableNameField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Text.TYPE));
    tableNameField.setModelAndKey(dpSectionModel, "propTableNameKey");

    final PanelDataField deleteIfExistsField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
    // The rendering hint supplies the checkbox text, so the Bool field shows as a labelled
    // checkbox.
    BoolCheckBoxRenderingHint.setLabelText(deleteIfExistsField, UIText.DE("SQL-Tabelle l\u00f6schen, wenn bereits vorhanden"));
    deleteIfExistsField.setModelAndKey(dpSectionModel, "propDeleteIfExistsKey");

    rowPanel.addRow(LNLabel.createCaption(UIText.DE("SQL-Tabelle:")), new DefaultMainComponent(tableNameField), FormAlignment.WEST);
    // The empty caption places the checkbox under the table name field with no label of its own.
    rowPanel.addRow(LNLabel.createCaption(), new DefaultMainComponent(deleteIfExistsField), FormAlignment.WEST);
  }

  /**
   * Shared instance; create uses only locals, so reuse across panels is possible.
   */
  public final static RowBuilder ROW_BUILDER = new TableNameFieldRowBuilder();

}
