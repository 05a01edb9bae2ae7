/*
 * List editor that stores its selection as a script table for a value element fed by an FI
 * category. updateSelection takes the values in column 0 of the stored table as the current
 * selection. It matches them against the category's data list from the external access manager.
 * setValue builds a table from createCopy of the stored one, with its rows cleared. It adds one
 * single-column row per selected row, holding that row's value under the table's first column
 * name, and stores the result. A stored table with no columns leaves the data provider unchanged.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractListChoiceListEditor;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractListChoiceListEditorModel;
import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.Collections;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;

public class FIValueSourceListEditor extends AbstractListChoiceListEditor<MutableInputDataRow> {

  public FIValueSourceListEditor(DOMVariableDataProvider dataProvider,
                                 AbstractListChoiceListEditorModel<MutableInputDataRow> model) {
    super(dataProvider, model, 3);
  }

  @Override
  protected void setValue(DOMVariableDataProvider dataProvider) {
    ScriptTable oldValue = dataProvider.getScriptTable(getValueElement().getElementID());
    // All row changes are made on the object returned by createCopy, which is then stored through
    // setScriptTable.
    ScriptTable newValue = oldValue.createCopy();

    // With zero columns there is no column to read, so nothing is written.
    if (newValue.getMetaData().getColumnCount() > 0) {
      // Only the first column is used; selected rows are read by this name, not by index.
      String columnName = newValue.getMetaData().getColumnName(0);

      newValue.getRowList().clear();

      for (MutableInputDataRow selectedRow : getSelectedRows()) {
        // The selected row must hold a non-null value in this column, since its data type is read
        // next.
        Data data = selectedRow.getData(columnName);
        // Each new row gets its own one-column metadata, typed from its value rather than from the
        // table. For example, selecting rows whose "ID" values are 7 and 9 gives two rows, [7] and
        // [9], each under column "ID".
        DataRowMetaData columnMetaData = new DataRowMetaData(Collections.singletonList(
            new DataColumn(columnName, UserDefinedDataType.valueOf(data.getDataType()))));
        MutableInputDataRow dataRow = new MutableInputDataRow(columnMetaData);
        dataRow.set(0, data);
        newValue.add(dataRow);
      }

      dataProvider.setScriptTable(getValueElement().getElementID(), newValue);
    }
  }

  @Override
  protected void updateSelection(DOMVariableDataProvider dataProvider,
                                 AbstractListChoiceListEditorModel model) {
    FICategoryContainer fiCategoryContainer = ((FIValueSourceConfigurationCapable)getValueElement()
      .getValueSourceConfiguration()).getFiCategoryContainer();
    // Without a category container the selection is left untouched.
    if (fiCategoryContainer != null) {
      ScriptTable oldValue = dataProvider.getScriptTable(getValueElement().getElementID());
      FICategory fiCategory = fiCategoryContainer.getFICategory();

      // Every value in column 0 of the stored table counts as selected. A container without a
      // category falls back to OID as the identifier type.
      setSelection(extractDataList(oldValue.getRowList(), 0),
          ExternalAccessManager.getInstance().getFIDataModelAccess(
            fiCategory != null ? fiCategory.getIdentifierFieldDataType() : IdentifierFieldDataType.OID)
            .getDataListForFICategory(dataProvider, fiCategoryContainer));
    }
  }
}
