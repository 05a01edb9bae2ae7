/*
 * Static helpers that rebuild legacy table XML in the new format: column definitions with their
 * data types, standalone data type children, and table rows whose cell values are re-encoded. Data
 * types go through the context's shared UserDefinedDataTypeHandler, so sized text types used by
 * several columns share one user-defined type. handleTableMetaData applies
 * handleColumnConfiguration to each DataColumn child. handleScriptTable reads column types from
 * the legacy TableMetaData to convert each cell.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.datawrapper.legacy.DataRowMetaData;
import com.calnolio.lisa.datawrapper.legacy.DataType;
import com.calnolio.lisa.datawrapper.legacy.DataTypes;
import com.calnolio.lisa.datawrapper.legacy.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.legacy.ParameterDataType;

import java.util.List;

import ln.base_data.Data;
import ln.base_encode.Encodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class V2013_2_LegacyUtil {

    private static final String DATA_COLUMN = "DataColumn";
    private static final String COLUMN_NAME_ATTRIBUTE = "columnName";

    private static final String PRIMARY_KEY_ATTRIBUTE = "isPrimaryKey";
    private static final String DATA_TYPE = "DataType";
    private static final String SPECIAL_FEATURE_ATTRIBUTE = "specialColumnFeature";

    public static LNElement handleColumnConfiguration(ScriptXMLTransformerContext ctx, LNElement columnElement, boolean setPrimaryKey) {

        UserDefinedDataTypeHandler handler = UserDefinedDataTypeHandler.getHandler(ctx);

        LNElement dataColumnElement = new LNElement(DATA_COLUMN);

        dataColumnElement.setAttribute(COLUMN_NAME_ATTRIBUTE, columnElement.getValue(COLUMN_NAME_ATTRIBUTE));
        // Primary key is true if the caller forces it or the legacy column is marked so; a missing
        // legacy attribute counts as false.
        dataColumnElement.setAttribute(PRIMARY_KEY_ATTRIBUTE,
                XMLUtil.toString(setPrimaryKey || XMLUtil.getBoolean(columnElement, PRIMARY_KEY_ATTRIBUTE, false)));
        // Written only when the legacy column has it, so an absent feature stays absent.
        if (XMLUtil.containsAttribute(columnElement, SPECIAL_FEATURE_ATTRIBUTE))
            dataColumnElement.setAttribute(SPECIAL_FEATURE_ATTRIBUTE,
                    columnElement.getValue(SPECIAL_FEATURE_ATTRIBUTE));

        LNElement dataTypeElement = columnElement.getChild(DATA_TYPE);
        // Some columns carry their type as a dataType string attribute instead of a DataType
        // child. That string is parsed and turned into the same child form, so both cases share
        // one builder call.
        if (dataTypeElement == null) {
            DataType type = DataTypes.fromString(XMLUtil.getString(columnElement, "dataType"));
            dataTypeElement = type.getXMLElement(DATA_TYPE);
        }

        DataTypeBuilder builder = handler.createDataTypeBuilderFor(dataTypeElement);

        dataColumnElement.addChild(builder.createXMLElement(DATA_TYPE));
        return dataColumnElement;
    }

    /**
     * Does nothing when the old DataType element is null; otherwise adds exactly one child named
     * dataTypeName to element.
     */
    public static void handleDataType(ScriptXMLTransformerContext ctx, LNElement oldDataTypeElement, LNElement element, String dataTypeName) {
        UserDefinedDataTypeHandler handler = UserDefinedDataTypeHandler.getHandler(ctx);

        if (oldDataTypeElement != null) {
            DataTypeBuilder builder = handler.createDataTypeBuilderFor(oldDataTypeElement);
            element.addChild(builder.createXMLElement(dataTypeName));
        }
    }

    @SuppressWarnings("unchecked")
    public static LNElement handleScriptTable(LNElement oldScriptTable, String elementName) {

        LNElement newScriptTable = new LNElement(elementName);

        // Column types come from the legacy TableMetaData; each cell's column attribute is the
        // index into it.
        MutableInputDataRow metaDataDataRow = new MutableInputDataRow(new DataRowMetaData(oldScriptTable.getChild("TableMetaData")));

        for (LNElement dataRow : (List<LNElement>) (List) oldScriptTable.getChildren("DataRow")) {
            LNElement newDataRow = new LNElement("DataRow");

            for (LNElement column : (List<LNElement>) (List) dataRow.getChildren("Column")) {
                LNElement newColumn = new LNElement("Column");

                LNElement newDataValue = new LNElement("DataValue");
                LNElement dataValue = column.getChild("DataValue");
                int columnIndex = XMLUtil.getInteger(column, "column");

                DataType dataType = metaDataDataRow.getMetaData().getDataType(columnIndex);

                Data data;
                // A cell holds its value either as a value attribute or as a DataValue child. Both
                // forms are converted from the legacy type to new-model data and written
                // XML-encoded to the new DataValue's data attribute.
                if(dataValue == null) {
                    String s = XMLUtil.getStringOrNull(column, "value");
                    ParameterDataType parameterDataType = dataType.getParameterDataType();
                    Data newData = parameterDataType.loadFromOldData(dataType.fromJavaObject(s));
                    data = newData;
                } else {
                    Data newData = dataType.getParameterDataType().loadFromOldData(dataType.fromXMLElement(column.getChild("DataValue")));
                    data = newData;
                }

                newDataValue.setAttribute("data", Encodings.encodeToXML(data));

                newColumn.addChild(newDataValue);

                // The column index string is copied as it is, so the new cell keeps the same
                // column position.
                newColumn.setAttribute("column", column.getValue("column"));

                newDataRow.addChild(newColumn);
            }

            newScriptTable.addChild(newDataRow);
        }

        return newScriptTable;
    }

    @SuppressWarnings("unchecked")
    public static LNElement handleTableMetaData(ScriptXMLTransformerContext ctx, LNElement tableMetaDataElement, boolean makePrimaryKey) {

        LNElement columnMetaDataElement = new LNElement("ColumnMetaData");

        // Every column gets the same makePrimaryKey flag, so passing true marks all columns as
        // primary key.
        for (LNElement columnElement : (List<LNElement>) (List) tableMetaDataElement.getChildren(DATA_COLUMN)) {
            columnMetaDataElement.addChild(V2013_2_LegacyUtil.handleColumnConfiguration(ctx, columnElement, makePrimaryKey));
        }

        return columnMetaDataElement;
    }
}
