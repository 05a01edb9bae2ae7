/*
 * Reads CSV responses from a REST resource service into an in-memory table of readable rows.
 * getResult takes the stream from an existing ResConnection. getResultFromQuery opens an HTTP
 * connection from a connection element and issues GET or POST on a built query URI. Both paths
 * pass the stream to readCsvTable, which derives column definitions and then reads every record as
 * a row. When static columns are supplied, their names and base data types replace those from the
 * CSV header. testConnection issues a GET to a fixed module path and ignores the body, so only a
 * thrown exception signals failure.
 */
package com.calnolio.common.dom.script.elements.transformers.res;

import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.io.exceptionstream.EmbeddedExceptionInputStream;
import com.calnolio.lisa.web.shared.DifferentContentTypeHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_connection.HTTPConnection;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableColumnDefinition;
import ln.base_data.collection.ReadableRow;
import ln.base_data.collection.ReadableTable;
import ln.base_data.collection.ReadableTableDefinition;
import ln.base_data.modeling.table.ColumnDefinition;
import ln.base_data.modeling.table.Table;
import ln.base_data.text.ID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_encode.CharEncoding;
import ln.base_io_old.CharReader;
import ln.imdb.ModuleIMDB;
import ln.source.api.ScriptExecutionException;

import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.messaging.CSVRequestReader;
import calnolio.plaf.jre.service.res.messaging.DataField;

import org.jetbrains.annotations.Nullable;

public final class ResResponse {

    /**
     * Private constructor: the class only offers static methods and is never instantiated.
     */
    private ResResponse() {
    }

    public static Table<ReadableRow> getResult(ResConnection con, List<DataColumn> staticColumns) throws ResourceException, IOException {
        // Asks the connection for text/csv and parses the returned stream directly; the caller
        // keeps ownership of the connection.
        return readCsvTable(con.executeGet("text/csv"), staticColumns);
    }

    public static Table<ReadableRow> getResultFromQuery(String method, CalnoLioRQLConnectionElement connElement, String path, DOMVariableDataProvider provider,
                                                        Map<String, Object> context, @Nullable List<DataColumn> staticColumns,
                                                        @Nullable DataRowMetaData sourceMetaData) throws ScriptExecutionException, ResourceException, IOException {
        // The table is fully read inside this block, so the stream is consumed before
        // try-with-resources closes the connection.
        try (HTTPConnection connection = connElement.createConnection(context)) {
            connection.open();
            // The query URI combines the element's settings, the path, the variable provider, the
            // context and the optional source metadata.
            Text pathText = ResConnection.createQueryUriString(connElement, path, provider, context, sourceMetaData);

            InputStream stream = switch (method) {
                case "GET" -> connection.executeGet(pathText, "text/csv").getContentStream();
                case "POST" -> {
                    // The lambda posts an empty byte body, using the content type supplied by
                    // DifferentContentTypeHandler.get, text/csv and an empty map. The handler's
                    // result is cast to InputStream.
                    yield (InputStream) DifferentContentTypeHandler.get(acceptableContentType -> connection
                            .executePost(pathText, acceptableContentType, new ByteArrayInputStream(new byte[0]), "text/csv", Collections.emptyMap()).getContentStream());
                }
                // Matching is exact and case-sensitive, so "get" or "PUT" ends here with an
                // IllegalStateException.
                default -> throw new IllegalStateException("unknown method: " + method);
            };
            return readCsvTable(stream, staticColumns);
        }
    }

    /**
     * Creates a connection. Tests connection by executing {@code GET} leveraging {@link ModuleIMDB#BASE_MODULE_ID}.
     *
     * @param connElement contains values for the connection
     * @param context     contains variables that should be taken into account
     */
    public static void testConnection(CalnoLioRQLConnectionElement connElement, Map<String, Object> context) throws ScriptExecutionException, IOException {
        try (HTTPConnection connection = connElement.createConnection(context)) {
            connection.open();
            // Builds the path from the empty URI string, then "/", then the integer value of the
            // base module id. The response is not read, so the test passes whenever executeGet
            // returns normally.
            connection.executeGet(
                    Text.valueOf(ResConnection.createEmptyUriString(connElement, connElement.getScript().getDataProvider(), context).stringValue() + "/" + ModuleIMDB.BASE_MODULE_ID.intValue()),
                    "text/csv"
            );
        }
    }

    /**
     * @throws IOException occurs if reading the stream fails
     * @throws ResourceException     occurs when parsing the CSV table encountered an error from the response
     */
    private static Table<ReadableRow> readCsvTable(InputStream stream, @Nullable List<DataColumn> staticColumns) throws IOException, ResourceException {
        // The raw stream is wrapped in EmbeddedExceptionInputStream and decoded as UTF-8 by a
        // line-feed based reader.
        CharReader charReader = CharReader.createLFReader(new EmbeddedExceptionInputStream(stream), CharEncoding.UTF_8);
        CSVRequestReader reader = new CSVRequestReader(charReader);

        // Names come from the CSV header unless staticColumns is non-null, in which case the
        // static list replaces them wholesale.
        List<String> colNames = reader.getColumnNames();
        if (staticColumns != null) {
            colNames = getColumnNames(staticColumns);
        }

        // Types follow the same rule as the names. With static columns, both lists come from one
        // list, so their order and length match.
        List<DataType> columnDataTypes = reader.getColumnDataTypes();
        if (staticColumns != null) {
            columnDataTypes = toBaseDataTypes(staticColumns);
        }

        // One field per column name; columnDataTypes is indexed by the same position, so it needs
        // at least as many entries as colNames.
        DataField[] fields = new DataField[colNames.size()];

        for (int i = 0; i < colNames.size(); i++) {
            fields[i] = DataField.valueOf(colNames.get(i), columnDataTypes.get(i), true);
        }

        // The expected fields are checked against the reader before any record is read.
        reader.checkColumns(fields);

        // build columnDefinitions based on contained dataTypes
        ReadableColumnDefinition[] columnDefinitions = new ReadableColumnDefinition[colNames.size()];

        for (int i = 0; i < colNames.size(); i++) {
            DataType dataType = columnDataTypes.get(i);
            String colName = colNames.get(i);

            // The ID replaces every '$' with '_', while the display name keeps the raw text. For
            // example, "amount$eur" gets the ID "amount_eur" and the name "amount$eur".
            columnDefinitions[i] = ReadableColumnDefinition.valueOf(dataType, ID.valueOf(colName.replace('$', '_')), Name.valueOf(colName), false, ColumnDefinition.Hint.NONE);
        }

        // add rows
        List<ReadableRow> dataRecords = new ArrayList<>();

        // Each next() advances one CSV record until none are left; an empty body yields a table
        // with column definitions but no rows.
        while (reader.next()) {
            // Values are injected in field order, so row positions line up with columnDefinitions;
            // the field type's NIL is passed as the fallback argument.
            IListBuilder rowBuilder = IListBuilder.ofInitialCapacity(fields.length);

            for (DataField field : fields) {
                rowBuilder.inject(reader.getData(field, field.getDataType().NIL()));
            }

            dataRecords.add(ReadableRow.valueOf(rowBuilder.build()));
        }

        // Raw cast to Table, with the collected rows copied into an array for ReadableTable.
        return (Table) ReadableTable.valueOf(ReadableTableDefinition.valueOf(columnDefinitions), dataRecords.toArray(new ReadableRow[0]));
    }

    private static List<DataType> toBaseDataTypes(List<DataColumn> staticColumns) {
        // Maps each static column to the base type of its data type, keeping list order.
        return staticColumns.stream().map(column -> column.getDataType().getBaseDataType()).collect(java.util.stream.Collectors.toList());
    }

    private static List<String> getColumnNames(List<DataColumn> staticColumns) {
        return staticColumns.stream().map(DataColumn::getColumnName).collect(java.util.stream.Collectors.toList());
    }
}
