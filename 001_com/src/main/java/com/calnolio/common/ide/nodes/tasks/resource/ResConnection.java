/*
 * Builds resource-service URIs of the form /res/<encoded database name>[/<path>] from a plain
 * resource path or from an RQL statement, and wraps an HTTP connection that sends GET, POST and
 * PUT requests to that URI. An RQL statement is split into columns, from, where and including
 * clauses. The clauses are checked by joining them back and comparing with the original text, then
 * encoded and appended to the transformer's base resource path; a statement with no select columns
 * is rejected. An instance comes from one of two factories, which set either the resource or the
 * RQL and leave the other null. open must run with an execution context before any execute call,
 * since it sets both the connection and the uri, and close releases the connection through that
 * same context. getRQLResultSet runs a query through ResResponse and exposes the returned table as
 * a forward-only JDBC result set.
 */
package com.calnolio.common.ide.nodes.tasks.resource;

import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.rest.util.URIUtil;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.io.RQLDissector;
import com.calnolio.lisa.io.RQLUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ln.base_connection.HTTPConnection;
import ln.base_connection.HTTPResponse;
import ln.base_connection.UnknownContentTypeException;
import ln.base_data.collection.ReadableRow;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.modeling.table.ColumnDefinition;
import ln.base_data.modeling.table.RowIterator;
import ln.base_data.modeling.table.Table;
import ln.base_data.modeling.table.TableDefinition;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.ID;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_encode.URIEncodings;
import ln.base_util.StringUtil;
import ln.expression.parser.ParseException;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.modelling.parser.rql.RQLAstTransformer;
import calnolio.api.rest.exceptions.ResourceException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class for HTTP connections to the
 * REST/RQL resource service. provides additional
 * functionality as well.
 */
@SuppressWarnings("WeakerAccess")
public class ResConnection implements AutoCloseable {
  /** Error message indicating that the connection is not valid */
  public static final UIText INVALID_CONNECTION_ERROR_MESSAGE = UIText.DE("Die Verbindung ist ungültig!");

  /**
   * Creates a temporary {@link JDBCResultSet} from a RQL statement
   *
   * @return
   *          a JDBCResultSet which represents the result of the
   *          RQL statement
   *
   * @throws ParseException
   *            if the result table could not be read
   * @throws IOException
   *            if the remote call fails
   * @throws ResourceException
   *            if the remote call fails
   * @throws ScriptExecutionException
   *            if the remote call returns an error code or if the rql statement is incorrect
   */
  public static JDBCResultSet getRQLResultSet(CalnoLioRQLConnectionNode node, IDEExternalAccessManager externalAccessManager, DataProvider dataProvider,
      String rqlQuery) throws ParseException, IOException, ResourceException, ScriptExecutionException {
    // ResResponse.executeQuery opens its own connection, builds the URI from the RQL and reads
    // every response row into an in-memory table, which is then wrapped without further I/O.
    final Table<ReadableRow> result = ResResponse.executeQuery("GET", node, rqlQuery, externalAccessManager, dataProvider);
    return new TableResultSet(result);
  }

  public static Text createEmptyUriString(CalnoLioRQLConnectionNode node, DataProvider dataProvider, NodeResolver nodeResolver,
                                          EnvironmentConfiguration environmentConfiguration) throws ScriptExecutionException {
    // An empty path makes buildResourceUri skip the trailing slash, so the result is just
    // "/res/<encoded db name>".
    return buildResourceUri(node, dataProvider, nodeResolver, environmentConfiguration, "");
  }

  /**
   * URIs for RQL connections are built the following way: /res/<dbname>/<rql uri>
   * resolves db name and removes placeholders.
   * @param rql
   *          URI/RQL starting with placeholders
   * @return contains real URI without placeholders
   */
  static Text resolveUri(CalnoLioRQLConnectionNode node, String rql, PlaceholderSupport placeholderSupport, IDEExecutionContext executionContext) throws ScriptExecutionException {
    final EnvironmentConfiguration environmentConfiguration = executionContext.getExternalAccessManager().getEnvironmentConfiguration();
    final NodeResolver nodeResolver = executionContext.getExternalAccessManager().getNodeResolver();
    // Uses the DEFAULT converter for substituted values, unlike resolveRqlUri which uses the RQL
    // converter; the result is appended as a path and is not parsed as RQL.
    final String rqlWithParamsApplied = placeholderSupport.replace(rql,
                                                                   nodeResolver,
                                                                   executionContext.getDataProvider(),
                                                                   PlaceholderSupport.DataConverter.DEFAULT);
    return buildResourceUri(node, executionContext.getDataProvider(), nodeResolver, environmentConfiguration, rqlWithParamsApplied);
  }

  /**
   * creates resource uri with database name but without placeholders
   */
  public static Text createURIStringWithoutPlaceholder(CalnoLioRQLConnectionNode node, String uriWithPlaceholders,
                                                      IDEExecutionContext executionContext) throws ScriptExecutionException {
    final EnvironmentConfiguration environmentConfiguration = executionContext.getExternalAccessManager().getEnvironmentConfiguration();
    final NodeResolver nodeResolver = executionContext.getExternalAccessManager().getNodeResolver();
    // The given string is appended unchanged after the database segment; no placeholder
    // replacement happens on this path.
    return buildResourceUri(node, executionContext.getDataProvider(), nodeResolver, environmentConfiguration, uriWithPlaceholders);
  }

  /**
   * URIs for RQL connections are built the following way: /res/<dbname>/<rql uri>
   */
  static Text buildUriFromRql(CalnoLioRQLConnectionNode node, String rql, DataProvider dataProvider, NodeResolver nodeResolver,
                              EnvironmentConfiguration environmentConfiguration) throws ScriptExecutionException {
    try {
      // transformRql throws ParseException both for unparsable text and for a failed dissection
      // check; either one is wrapped below into a ScriptExecutionException that names the query.
      final String resourceUri = transformRql(rql);
      return buildResourceUri(node, dataProvider, nodeResolver, environmentConfiguration, resourceUri);
    } catch (ParseException e) {
      throw new ScriptExecutionException(
        UITextBlock.textDE("Fehler beim Parsen der RQL-Abfrage '%1'!").param("%1", TextBlock.safeValueOf(rql)).build(), e);
    }
  }

  @NotNull
  private static String transformRql(String rql) throws ParseException, ScriptExecutionException {
    // Two parsers read the same text: the dissector supplies the four clauses that get encoded,
    // while the transformer supplies the base resource path and the select-column list.
    final RQLAstTransformer transformer = new RQLAstTransformer(rql);
    final RQLDissector dissector = new RQLDissector(rql);
    final String columns = dissector.getColumns();
    final String where = dissector.getWhere();
    final String including = dissector.getIncluding();
    final String from = dissector.getFrom();

    //test equality of dissector and transformer
    if (! isDissectionEqual(columns, where, including, from, rql)) {
      // Rejects the query when the recomposed clauses differ from it, so a clause the dissector
      // dropped or misread cannot change the request without notice.
      throw new ParseException("dissected rql query was not equal to original query");
    }

    // The encoded clause string is concatenated directly onto the base path; no separator is added
    // here.
    final String encodedCols = RQLUtil.encodeColumnsAndRQLStatement(from, columns, including, where);
    final String basePath = transformer.getResource();
    final String resourceUri = basePath + encodedCols;

    // check resource uri
    final List<RQLAstTransformer.ColumnResult> cols = transformer.getSelectColumns();
    // Runs after the URI is built; an empty select list aborts with a message that quotes the
    // query.
    requireColumns(rql, cols);
    return resourceUri;
  }

  /**
   * Gets the database name from a connection node
   * @param resolver
   *        a resolver to resolve references
   * @return
   *        the database name
   */
  public static ID getDatabaseName(CalnoLioRQLConnectionNode node, DataProvider dataProvider,
      NodeResolver resolver, EnvironmentConfiguration environmentConfiguration) throws ScriptExecutionException {
    // For a local connection the name is the environment's model key; otherwise it is the database
    // of the connection config held by the data provider under the connection field's key.
    if (node.isLocalConnection().isTrue()) {
      return ID.valueOf(environmentConfiguration.getModelKey().toString());
    } else {
      final IDEFieldNode connectionFieldNode = node.getConnectionFieldNode(resolver);
      // A remote node without a connection field counts as an invalid configuration.
      if (connectionFieldNode == null) {
        throw new ScriptExecutionException(UIText.DE("Die Konfiguration ist ungültig!"));
      }

      // Assumes the data provider holds a CalnoLioConnectionConfig under this key; any other value
      // type fails the cast.
      CalnoLioConnectionConfig connectionConfig =
        (CalnoLioConnectionConfig) dataProvider.getValue(connectionFieldNode.createDashboardDataKey());
      return connectionConfig.getDatabase();
    }
  }

  public static ResConnection createFromResource(CalnoLioRQLConnectionNode node, String resourcePath) {
    // A resource-path instance skips RQL parsing in open; its path only gets placeholder
    // substitution.
    return new ResConnection(node, resourcePath, null);
  }

  public static ResConnection createFromRQLStatement(CalnoLioRQLConnectionNode node, String rql) {
    // An RQL instance has its placeholders replaced with the RQL converter in open and is then
    // parsed and encoded.
    return new ResConnection(node, null, rql);
  }

  private final CalnoLioRQLConnectionNode node;
  /**
   * uri, connection and context stay null until open succeeds; the execute methods use connection
   * and uri directly, so open must come first.
   */
  private Text uri;
  private HTTPConnection connection;
  private final String resource;
  private final String rqlStatement;
  private IDEExecutionContext context;

  private ResConnection(CalnoLioRQLConnectionNode node, String resource, String rqlStatement) {
    this.node = node;
    this.resource = resource;
    this.rqlStatement = rqlStatement;
  }

  /**
   * opens the connection if not already opened and resolves the resource uri.
   */
  public void open(IDEExecutionContext executionContext, PlaceholderSupport placeholderSupport) throws ScriptExecutionException {
    // A repeated open on a live connection returns early and keeps the uri and context from the
    // first call, even if other arguments are passed.
    if (connection != null && connection.isOpened()) {
      return;
    }

    try {
      // context is stored only after the connection was obtained, so close can release it through
      // the same context that opened it.
      connection = (HTTPConnection) executionContext.openConnection(executionContext.getProcessLogger(), node);
      context = executionContext;
    } catch (IOException e) {
      throw new ScriptExecutionException(e);
    } catch (UserAbortedException e) {
      throw new ScriptExecutionAbortedException(e);
    } catch (InvalidConnectionConfigException e) {
      throw new ScriptExecutionException(e);
    }

    // Fails open with the configuration message for a remote node without a connection field; at
    // this point the connection has already been obtained and stored.
    if (!node.isLocalConnection().isTrue()) {
      final IDEFieldNode connectionFieldNode =
        node.getConnectionFieldNode(executionContext.getExternalAccessManager().getNodeResolver());
      if (connectionFieldNode == null) {
        throw new ScriptExecutionException(UIText.DE("Die Konfiguration ist ungültig!"));
      }
    }

    // A non-null resource takes precedence; otherwise the RQL statement is used. For example, a
    // resource "tables/x" with no placeholders resolves to "/res/<encoded db>/tables/x".
    uri = resource != null
            ? resolveUri(node, resource, placeholderSupport, executionContext)
            : resolveRqlUri(node, rqlStatement, placeholderSupport, executionContext);
  }

  /**
   * @see HTTPConnection#executePost(Text, String, InputStream, String, Map)
   */
  public HTTPResponse executePost(InputStream dataFileInput, String contentType, @Nullable Map<String, String> queryParameter) throws IOException, UnknownContentTypeException {
    // The Accept header ranks binary RQL first (q=1), then plain RQL (0.7), then CSV (0.5);
    // executePut and executeGet send the same header.
    return connection.executePost(uri, contentType, dataFileInput, "application/ln-binary-rql;q=1, application/rql;q=0.7, text/csv;q=0.5", queryParameter);
  }


  /**
   * @see HTTPConnection#executePut(Text, String, InputStream, String, Map)
   */
  public void executePut(InputStream dataFileInput, String contentType, @Nullable Map<String, String> queryParameter) throws IOException, UnknownContentTypeException {
    // Unlike executePost, the response is not handed back to the caller.
    connection.executePut(uri, contentType, dataFileInput, "application/ln-binary-rql;q=1, application/rql;q=0.7, text/csv;q=0.5", queryParameter);
  }


  /**
   * @see HTTPConnection#executeGet(Text, String)
   */
  public HTTPResponse executeGet() throws IOException {
    return connection.executeGet(uri, "application/ln-binary-rql;q=1, application/rql;q=0.7, text/csv;q=0.5");
  }

  @Override
  public void close() throws ScriptExecutionException {
    // Needs the context stored by a successful open; the connection is released through it before
    // the local references are dropped.
    context.closeConnection(context.getProcessLogger(), node);
    if (connection != null) {
      connection = null;
    }
    context = null;
  }

  /**
   * transforms a rql statement into a resource path extended by db name
   * @param rql
   *          the rql statement, possibly containing placeholders
   * @return
   *          the uri build from the rql
   * @throws ScriptExecutionException
   *          if parameters are wrong
   */
  private static Text resolveRqlUri(CalnoLioRQLConnectionNode node, String rql,
                                    PlaceholderSupport placeholderSupport,
                                    IDEExecutionContext executionContext) throws ScriptExecutionException {
    final EnvironmentConfiguration environmentConfiguration = executionContext.getExternalAccessManager().getEnvironmentConfiguration();
    final NodeResolver nodeResolver = executionContext.getExternalAccessManager().getNodeResolver();
    // Values are inserted with the RQL converter and the whole statement is then parsed, so the
    // substituted text must still be valid RQL.
    final String rqlWithParamsApplied = placeholderSupport.replace(rql,
                                                                   nodeResolver,
                                                                   executionContext.getDataProvider(),
                                                                   URIUtil.RQL_DATA_CONVERTER);
    return buildUriFromRql(node, rqlWithParamsApplied, executionContext.getDataProvider(), nodeResolver, environmentConfiguration);
  }

  private static boolean isDissectionEqual(String columns, String where, String including, String from, String query) {
    // The four clauses are joined back with empty prefixes. The check then drops spaces and
    // newlines, ignores letter case and strips comments from the original first, so queries that
    // differ only in layout or case still pass.
    final Properties properties = new Properties();
    properties.put("columns", columns);
    properties.put("from", from);
    properties.put("where", where);
    properties.put("including", including);
    final String recomposed = RQLUtil.getRQLQueryFromURLProperties("", "", properties);

    return recomposed.replace(" ", "").replace("\n", "").trim().equalsIgnoreCase(
      RQLDissector.trimCommentary(query).replace(" ", "").replace("\n", "").trim());
  }

  private static Text buildResourceUri(CalnoLioRQLConnectionNode node, DataProvider dataProvider,
                                       NodeResolver nodeResolver, EnvironmentConfiguration environmentConfiguration,
                                       String resourceUri) throws ScriptExecutionException {
    // Only the database name is path-segment encoded; resourceUri is appended raw, so callers must
    // pass it already encoded, as transformRql does.
    final ID databaseName = getDatabaseName(node, dataProvider, nodeResolver, environmentConfiguration);
    final StringBuilder builder = new StringBuilder();
    builder.append("/res/");
    builder.append(URIEncodings.encode(URIEncodings.URIPart.PATH_SEGMENT, databaseName.stringValue()));
    // An empty resourceUri yields "/res/<db>" with no trailing slash; otherwise one slash
    // separates the database from the path.
    if (! StringUtil.isEmpty(resourceUri)) {
      builder.append("/");
      builder.append(resourceUri);
    }
    return Text.valueOf(builder);
  }

  private static void requireColumns(String rql, List<RQLAstTransformer.ColumnResult> cols)
      throws ScriptExecutionException {
    // Raised when the transformer finds no select columns; the message quotes the full query.
    if (cols.isEmpty()) {
      throw new ScriptExecutionException(
          UITextBlock.textDE("Die RQL-Abfrage '%1' enthält keine Spalten!")
              .param("%1", TextBlock.safeValueOf(rql))
              .build());
    }
  }

  /**
   * JDBC result set view of a resource service result table.
   */
  private static final class TableResultSet implements JDBCResultSet {

    /**
     * Built once in the constructor from the table definition; getDataRowMetaData wraps this list
     * in a new metadata object on each call.
     */
    private final List<DataColumn> columns;
    private final RowIterator<ReadableRow> rows;
    private ReadableRow currentRow = null;

    /**
     * The table is already fully in memory, so construction only copies each column's name and
     * data type, in definition order.
     */
    private TableResultSet(Table<ReadableRow> table) throws ParseException {
      rows = table.iterator();

      final TableDefinition tableDefinition = table.getTableDefinition();
      columns = new ArrayList<>(tableDefinition.getColumnCount());
      for (int i = 0; i < tableDefinition.getColumnCount(); i++) {
        final ColumnDefinition columnDefinition = tableDefinition.getColumnDefinition(i);
        final String name = columnDefinition.getName().stringValue();
        final UserDefinedDataType dataType = columnDefinition.getColumnDataType();
        columns.add(new DataColumn(name, dataType));
      }
    }

    @Override
    public DataRowMetaData getDataRowMetaData() {
      return new DataRowMetaData(columns);
    }

    @Override
    public boolean next() {
      // Returns false once the iterator is exhausted and leaves currentRow unchanged in that case.
      if (!rows.hasNext()) {
        return false;
      }
      currentRow = rows.next();
      return true;
    }

    @Override
    public void fillDataRow(MutableInputDataRow row) throws SQLException {
      // A row can be filled only once per next: the values are copied by index, then currentRow is
      // cleared, so a second call without next throws.
      if (currentRow == null) {
        throw new SQLException("no current row, evaluate next first!");
      }
      // The copy count comes from the source row, so the target row needs at least as many slots.
      for (int i = 0; i < currentRow.getColumnCount(); i++) {
        row.set(i, currentRow.getColumnData(i));
      }
      currentRow = null;
    }

    /**
     * Holds no external resource, because all rows were read before construction, so there is
     * nothing to release.
     */
    @Override
    public void close() throws SQLException {
      // nothing
    }

  }
}
