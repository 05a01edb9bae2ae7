/*
 * Edits the selection of a value element whose values are rows of another, referenced script
 * table. setValue turns the selected rows into the value element's table: it copies that table,
 * clears its rows and adds one single-column row per selected row, holding that row's primary key.
 * The result is stored under the value element's ID. updateSelection works the other way: it reads
 * the key column of both tables and hands the two lists to setSelection. Both methods do nothing
 * when the configuration has no table reference.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractListChoiceListEditor;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractListChoiceListEditorModel;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;

class ScriptTableValueSourceListEditor extends AbstractListChoiceListEditor<MutableInputDataRow> {


    ScriptTableValueSourceListEditor(DOMVariableDataProvider dataProvider, AbstractListChoiceListEditorModel<MutableInputDataRow> model) {
        super(dataProvider, model, 3);
    }

    @Override
    protected void setValue(DOMVariableDataProvider dataProvider) {
        // The value element's configuration must be ScriptTableValueSourceConfigurationCapable, or
        // this cast throws ClassCastException.
        ScriptTableValueSourceConfigurationCapable configuration = (ScriptTableValueSourceConfigurationCapable) getValueElement().getValueSourceConfiguration();
        TableValueElement tableValueSource = configuration.getTableReference();

        if (tableValueSource != null) {

            // The rows are cleared on a copy. The provider's stored table is only replaced by the
            // setScriptTable call below.
            ScriptTable valueElementTable = dataProvider.getScriptTable(getValueElement().getElementID()).createCopy();

            // A table with no columns has no name for the key column, so it is stored without
            // rebuilding its rows.
            if (valueElementTable.getMetaData().getColumnCount() > 0) {
                String primaryKeyColName = valueElementTable.getMetaData().getColumnName(0);

                valueElementTable.getRowList().clear();

                for (MutableInputDataRow row : getSelectedRows()) {
                    // The key is read from the referenced table's primary-key column of the
                    // selected row.
                    Data primaryKey = row.getData(tableValueSource.getPrimaryKeyColumn());

                    // Each new row gets its own one-column metadata, named after the value table's
                    // first column and typed from the key's own data type.
                    DataRowMetaData metaData = new DataRowMetaData(Collections.singletonList(
                            new DataColumn(primaryKeyColName, UserDefinedDataType.valueOf(primaryKey.getDataType()))
                    ));
                    MutableInputDataRow data = new MutableInputDataRow(metaData);
                    data.set(0, primaryKey);

                    valueElementTable.add(data);
                }


            }
            // Runs whenever a reference exists, including the zero-column case.
            dataProvider.setScriptTable(getValueElement().getElementID(), valueElementTable);


        }


    }

    @Override
    protected void updateSelection(DOMVariableDataProvider dataProvider, AbstractListChoiceListEditorModel model) {
        ScriptTableValueSourceConfigurationCapable configuration = (ScriptTableValueSourceConfigurationCapable) getValueElement().getValueSourceConfiguration();
        TableValueElement tableValueSourceReference = configuration.getTableReference();

        if (tableValueSourceReference != null) {

            ScriptTable valueElementTable = dataProvider.getScriptTable(getValueElement().getElementID());
            ScriptTable tableValueSourceTable = dataProvider.getScriptTable(tableValueSourceReference.getElementID());

            // The value element's keys are in column 0. The referenced table's keys are in its
            // configured primary-key column, and setSelection receives the lists in that order.
            List<Data> primaryKeyColumnValues1 = extractDataList(valueElementTable.getRowList(), 0);
            List<Data> primaryKeyColumnValues2 = extractDataList(tableValueSourceTable.getRowList(), tableValueSourceReference.getPrimaryKeyColumn());
            setSelection(
                    primaryKeyColumnValues1,
                    primaryKeyColumnValues2
            );
        }

    }

}
