/*
 * Supplies the rows of a choice list for an FI value source. On the first getList call it takes
 * the FI category container from the element's value source configuration, fetches that category's
 * data through ExternalAccessManager, and wraps each value in a row. The rows stay cached until
 * updateValues clears them and notifies listeners.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractListChoiceListEditorModel;
import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;

public class FIValueSourceListEditorModel extends AbstractListChoiceListEditorModel<MutableInputDataRow> {

    /**
     * Cached rows; null means they have not been built yet or were cleared by updateValues, so the
     * next getList fetches them again.
     */
    private List<MutableInputDataRow> rows;

    public FIValueSourceListEditorModel(DOMVariableDataProvider dataProvider, ValueSourceCapable valueSourceElement) {
        super(1, dataProvider, valueSourceElement);
    }

    @Override
    public List<MutableInputDataRow> getList() {
        if (rows == null) {
            // Assumes the element's value source configuration implements
            // FIValueSourceConfigurationCapable; any other configuration throws ClassCastException
            // here.
            FICategoryContainer fiCategoryContainer = ((FIValueSourceConfigurationCapable) getValueSourceCapable().getValueSourceConfiguration()).getFiCategoryContainer();
            if (fiCategoryContainer != null) {
                FICategory category = fiCategoryContainer.getFICategory();
                // When the container holds no category, the data access is requested with OID as
                // the identifier field type.
                rows = toRowList(ExternalAccessManager.getInstance().getFIDataModelAccess(category != null ? category.getIdentifierFieldDataType() : IdentifierFieldDataType.OID)
                        .getDataListForFICategory(getDataProvider(), fiCategoryContainer));
            } else {
                // Without a category container the list is empty but still cached, so no fetch is
                // attempted until updateValues.
                rows = Collections.emptyList();
            }
        }
        return rows;
    }

    @Override
    public void updateValues() {
        // The cache is cleared before listeners are notified, so a listener that calls getList
        // during the event gets freshly fetched rows.
        rows = null;
        fireModelChanged();
    }

    /**
     * Each Data becomes one row built on its own copy of the script table's metadata, with the
     * value in column 0; e.g. three fetched values give three rows.
     */
    private List<MutableInputDataRow> toRowList(List<Data> datas) {
        ScriptTable scriptTable = getDataProvider().getScriptTable(getValueSourceCapable().getElementID());
        List<MutableInputDataRow> rows = new ArrayList<MutableInputDataRow>();
        for (Data data : datas) {
            MutableInputDataRow dataRow = new MutableInputDataRow(scriptTable.getMetaData().createCopy());
            dataRow.set(0, data);
            rows.add(dataRow);
        }
        return rows;
    }

}
