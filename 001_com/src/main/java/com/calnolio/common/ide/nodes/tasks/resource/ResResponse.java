package com.calnolio.common.ide.nodes.tasks.resource;

import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.web.shared.DifferentContentTypeHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_connection.HTTPConnection;
import ln.base_connection.HTTPResponse;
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
import ln.expression.parser.ParseException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.messaging.ColumnBasedRequestReader;
import calnolio.plaf.jre.service.res.messaging.DataField;

import org.jetbrains.annotations.Nullable;

/**
 * Helper class handling responses from the
 * REST/RQL resource service. Provides additional
 * functionality as well.
 */
public final class ResResponse {

  // Helper class
  private ResResponse() {}
  
  /**
   * Transforms a HTTPResponse into a
   * table
   *
   * @param connection
   *          the opened connection whose
   *          GET response is read
   * @param columns
   *          the required columns. If null,
   *          all columns are included in their
   *          response order.
   * @return
   *          a table representing the contents
   *          of the resource service
   * @throws IOException if a communication or another IO problem occurs
   *
   */
  public static Table<ReadableRow> getResult(ResConnection connection,
      List<DataColumn> columns) throws ResourceException, ParseException, IOException {
    // Requires the connection to be opened so its URI is resolved.
    final HTTPResponse response = connection.executeGet();
    return getResult(response, columns);
  }

  /**
   * Executes the specified RQL query and returns the result.
   *
   * @param method
   *          the method to use ('GET', or 'POST')
   * @param rqlQuery
   *          the RQL query to execute
   * @param connectionNode
   *          a connection node representing the server
   * @return the result set
   * @throws IOException
   *           thrown by connection errors
   * @throws ScriptExecutionException
   *           thrown if the conversion of RQL to uri fails
   */
  static Table<ReadableRow> executeQuery(String method, CalnoLioRQLConnectionNode connectionNode,
                                                   String rqlQuery, IDEExternalAccessManager externalAccessManager,
                                                   DataProvider dataProvider)
    throws ScriptExecutionException, ResourceException, IOException {
    // The connection is closed on every exit path, including unknown methods and read failures;
    // the whole response is read into memory before that.
    try (final HTTPConnection connection = connectionNode.createConnection(externalAccessManager, dataProvider)) {
      connection.open();
      final Text uri = ResConnection.buildUriFromRql(connectionNode, rqlQuery, dataProvider,
              externalAccessManager.getNodeResolver(), externalAccessManager.getEnvironmentConfiguration());

      final HTTPResponse response;
      switch (method) {
        case "GET":
          response = connection.executeGet(uri, "application/ln-binary-rql;q=1, application/rql;q=0.7, text/csv;q=0.5");
          break;
        case "POST":
          // POST sends an empty body; the handler supplies the content type, so the query travels
          // only in the URI.
          response = (HTTPResponse) DifferentContentTypeHandler.get(contentType ->
                  connection.executePost(uri, contentType, new ByteArrayInputStream(new byte[0]),
                          "application/ln-binary-rql;q=1, application/rql;q=0.7, text/csv;q=0.5",
                          Collections.emptyMap()));
          break;
        default:
          // Only exact upper-case "GET" and "POST" are accepted.
          throw new IllegalStateException("unknown method: " + method);
      }
      return ResResponse.getResult(response, null);
    }
  }

  /**
   * Transforms a HTTPResponse into a
   * table
   *
   * @param response
   *          the HTTPResponse as received
   *          from a HTTPConnection::executeGet
   *          method
   * @param columns
   *          the required columns. If null,
   *          all columns are included in their
   *          response order.
   * @return
   *          a table representing the contents
   *          of the resource service
   * @throws IOException
   *          if reading the response fails
   */
  public static Table<ReadableRow>
    getResult(HTTPResponse response, @Nullable List<DataColumn> columns)
      throws IOException, ResourceException {
    final ColumnBasedRequestReader reader = ColumnBasedRequestReader.createFromHTTPResponse(response);
    final List<String> columnNames = reader.getColumnNames();
    // With requested columns, names and types come from them instead of the response, and the two
    // lists must have equal length since they are read by the same index.
    final List<String> names = columns != null ? columnNamesOf(columns) : columnNames;
    final List<DataType> columnDataTypes = reader.getColumnDataTypes();
    final List<DataType> types = columns != null ? dataTypesOf(columns) : columnDataTypes;

    final DataField[] fields = new DataField[names.size()];
    for (int i = 0; i < names.size(); i++) {
      final String name = names.get(i);
      final DataType type = types.get(i);
      fields[i] = DataField.valueOf(name, type, true);
    }
    // Validates that the response holds the requested fields with compatible types before any row
    // is read.
    reader.checkColumns(fields);

    final ReadableColumnDefinition[] columnDefinitions = new ReadableColumnDefinition[names.size()];
    for (int i = 0; i < names.size(); i++) {
      final String name = names.get(i);
      final DataType type = types.get(i);
      final ReadableColumnDefinition cd =
        ReadableColumnDefinition.valueOf(type, ID.valueOf(name), Name.valueOf(name), false,
            ColumnDefinition.Hint.NONE);
      columnDefinitions[i] = cd;
    }

    final List<ReadableRow> rows = new ArrayList<>();
    while (reader.next()) {
      //Fill the data and then emit it
      final int nFields = fields.length;
      final IListBuilder rowData = IListBuilder.ofInitialCapacity(nFields);
      for (DataField f : fields) {
        // Missing values are read as the type's NIL value, so every row has exactly one entry per
        // field, in field order.
        rowData.inject(reader.getData(f, f.getDataType().NIL()));
      }

      rows.add(ReadableRow.valueOf(rowData.build()));
    }

    final ReadableTableDefinition tableDefinition = ReadableTableDefinition.valueOf(columnDefinitions);
    // Raw cast because the readable table type is not declared as a Table of ReadableRow; all rows
    // are already materialized.
    return (Table) ReadableTable.valueOf(tableDefinition, rows.toArray(new ReadableRow[rows.size()]));
  }

  private static List<DataType> dataTypesOf(List<DataColumn> columns) {
    // Only the base data type is used, so user-defined type details of requested columns are
    // dropped when reading.
    return columns.stream().map(c -> c.getDataType().getBaseDataType()).collect(Collectors.toList());
  }

  private static List<String> columnNamesOf(List<DataColumn> columns) {
    return columns.stream().map(DataColumn::getColumnName).collect(Collectors.toList());
  }
}
