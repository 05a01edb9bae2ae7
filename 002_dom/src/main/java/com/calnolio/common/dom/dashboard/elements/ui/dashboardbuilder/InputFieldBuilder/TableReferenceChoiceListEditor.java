/*
 * Single-choice list editor whose choices come from a script table named by the element's table
 * reference. updateSelection reads that table from the data provider and offers its primary key
 * column values as choices. It marks the element's stored value as selected among them. setValue
 * stores the primary key value of the first selected row. When there is no selection or no table
 * reference, it stores the NIL value of the stored value's data type.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractListChoiceListEditor;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractListChoiceListEditorModel;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.table.LNTable;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;

class TableReferenceChoiceListEditor extends AbstractListChoiceListEditor<MutableInputDataRow> {

  TableReferenceChoiceListEditor(DOMVariableDataProvider dataProvider,
                                 AbstractListChoiceListEditorModel<MutableInputDataRow> model) {
    super(dataProvider, model, 1);

    LNTable table = getLNTable();
    table.addMouseListener(new LNTableControlClickAdapter(table));
  }

  @Override
  protected void setValue(DOMVariableDataProvider dataProvider) {
    List<MutableInputDataRow> selectedRows = getSelectedRows();
    // The cast requires the value source configuration to implement
    // ScriptTableValueSourceConfigurationCapable.
    TableValueElement tableValueElement = ((ScriptTableValueSourceConfigurationCapable)getValueElement().
      getValueSourceConfiguration()).getTableReference();
    Data oldValue = dataProvider.getValue(getValueElement().getElementID());
    Data value;
    // An empty selection and a missing reference both store NIL; the stored value must be non-null
    // so its type can supply it.
    if (selectedRows.isEmpty() || tableValueElement == null) {
      value = oldValue.getDataType().NIL();
    } else {
      // Only the key value is stored, not the row; rows after the first are ignored.
      value = selectedRows.get(0).getData(tableValueElement.getPrimaryKeyColumn());
    }
    dataProvider.setValue(getValueElement().getElementID(), value);
  }

  @Override
  protected void updateSelection(DOMVariableDataProvider dataProvider,
                                 AbstractListChoiceListEditorModel model) {
    TableValueElement tableValueElement = ((ScriptTableValueSourceConfigurationCapable)getValueElement().
      getValueSourceConfiguration()).getTableReference();
    // Without a table reference the selection is left as it was.
    if (tableValueElement != null) {
      Data oldValue = dataProvider.getValue(getValueElement().getElementID());
      ScriptTable scriptTable = dataProvider.getScriptTable(tableValueElement.getElementID());
      // The key column's values from the referenced table form the choice list, and the stored
      // value is passed as a one-element list to select.
      setSelection(Collections.singletonList(oldValue),
          extractDataList(scriptTable.getRowList(), tableValueElement.getPrimaryKeyColumn()));
    }
  }
}
