/*
 * Lists the rows of the table that the value source configuration references. The rows come from a
 * copy of the provider's table, taken by updateValues, and getList returns that copy's row list.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractListChoiceListEditorModel;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.List;

public class ScriptTableValueSourceListEditorModel extends AbstractListChoiceListEditorModel<MutableInputDataRow> {

    private ScriptTable table;

    public ScriptTableValueSourceListEditorModel(DOMVariableDataProvider dataProvider, ValueSourceCapable valueSourceCapable) {
        super(1, dataProvider, valueSourceCapable);
        // The listener only fires a model change; this class reassigns table only in updateValues.
        dataProvider.addDataProviderListener(getTableElement().getElementID(), (oldValue, newValue) -> fireModelChanged());
        // table is null until this call, and getList would throw before it.
        updateValues();
    }

    @Override
    public List<MutableInputDataRow> getList() {
        return table.getRowList();
    }


    @Override
    public void updateValues() {
        TableValueElement tableRef = getTableElement();

        // Without a reference, table keeps its previous value, which is null on the first call.
        if (tableRef != null) {
            this.table = getDataProvider().getScriptTable(tableRef.getElementID()).createCopy();

        }

    }

    private TableValueElement getTableElement() {
        return ((ScriptTableValueSourceConfigurationCapable) getValueSourceCapable().getValueSourceConfiguration()).getTableReference();
    }
}
