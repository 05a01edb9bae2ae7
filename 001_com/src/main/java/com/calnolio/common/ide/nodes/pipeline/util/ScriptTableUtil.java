/*
 * Converts data rows to and from maps keyed by column name. convertInputDataRow walks a row's
 * columns in index order into a linked map, so map order follows column order.
 * convertToInputDataRow does the reverse: it derives column metadata, with each column's type
 * taken from its value, from the map, then fills a mutable row by name. convert applies the row
 * conversion to every row of a ScriptTable.
 */
package com.calnolio.common.ide.nodes.pipeline.util;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

public final class ScriptTableUtil {

    /**
     * Throws so the class cannot be instantiated, even by reflection.
     */
    private ScriptTableUtil() {
        throw new AssertionError();
    }

    public static ReadableDataMap<Name, Data> convertInputDataRow(InputDataRow dataRow) {
        ILinkedMapBuilder<Name, Data> map = ILinkedMapBuilder.of();
        DataRowMetaData metaData = dataRow.getMetaData();
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            String columnName = metaData.getColumnName(i);
            Data value = dataRow.getData(i);

            map.force(Name.valueOf(columnName), value);
        }
        return ReadableDataMap.valueOf(map.build());
    }

    public static InputDataRow convertToInputDataRow(ReadableDataMap<Name, Data> map) {
        // Metadata comes from the same map, so every key set below has a matching column.
        MutableInputDataRow outputRow = new MutableInputDataRow(createDataRowMetaData(map));
        map.forEach(entry ->
            outputRow.set(entry.key().stringValue(), entry.value()));
        return outputRow;
    }

    public static DataRowMetaData createDataRowMetaData(ReadableDataMap<Name, Data> map) {
        List<DataColumn> columns = new ArrayList<>(map.size());
        // Capacity is the map size; columns follow the map's iteration order and take their type
        // from each value's data type.
        map.forEach(entry -> columns.add(
                new DataColumn(entry.key().stringValue(), UserDefinedDataType.valueOf(entry.value().getDataType()))));
        return new DataRowMetaData(columns);
    }

    public static ReadableDataList<ReadableDataMap<Name, Data>> convert(ScriptTable table) {
        return ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(table)
                .map(ScriptTableUtil::convertInputDataRow)));
    }
}
