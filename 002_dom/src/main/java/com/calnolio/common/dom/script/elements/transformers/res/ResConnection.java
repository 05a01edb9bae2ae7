/*
 * Builds request URIs of the form /res/<encoded database>/<path> for a connection element and
 * sends GET, POST or PUT requests over an HTTP connection taken from the script execution context.
 * Instances come from one of two factories, from a resource URI template or from an RQL statement;
 * open must run before any execute method because it sets both the HTTP connection and the URI,
 * and close releases the connection. Static helpers turn an RQL statement into a request path
 * after checking its select columns, and wrap a GET query result as a JDBC-style result set over
 * table rows.
 */
package com.calnolio.common.dom.script.elements.transformers.res;

import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.CalnoLioConnectionElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.io.RQLDissector;
import com.calnolio.lisa.io.RQLUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_connection.HTTPConnection;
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
import ln.base_encode.DecodingException;
import ln.base_encode.URIEncodings;
import ln.base_util.StringUtil;
import ln.expression.parser.ParseException;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.modelling.parser.rql.RQLAstTransformer;
import calnolio.api.rest.exceptions.ResourceException;

import org.jetbrains.annotations.Nullable;

public class ResConnection implements AutoCloseable {
    private final CalnoLioRQLConnectionElement element;
    /**
     * Computed by open from uriTemplate or rqlStatement; each factory passes null for one of those
     * two.
     */
    private Text uri;
    /**
     * Null until open and again after close.
     */
    private HTTPConnection httpConnection;
    private final String uriTemplate;
    private final String rqlStatement;
    private final ProcessLogger logger;

    /**
     * Runs the statement as a GET query through ResResponse and wraps the returned table so its
     * rows are pulled one per next call.
     */
    public static JDBCResultSet getRQLResultSet(CalnoLioRQLConnectionElement connectionElement, DOMVariableDataProvider dataProvider, Map<String, Object> executionProperties, String rqlStatement, @Nullable List<DataColumn> columns) throws DecodingException, ParseException, IOException, ResourceException, ScriptExecutionException {
        Table<ReadableRow> table = ResResponse.getResultFromQuery("GET", connectionElement, rqlStatement, dataProvider, executionProperties, columns, null);
        return new TableResultSet(table);
    }

    /**
     * Yields just /res/<database>, because buildUri appends nothing for an empty path.
     */
    public static Text createEmptyUriString(CalnoLioRQLConnectionElement connection, DOMVariableDataProvider dataProvider, Map<String, Object> executionProperties) throws ScriptExecutionException {
        return buildUri(connection, dataProvider, executionProperties, "");
    }

    /**
     * Placeholders in the template are filled from the execution context, and buildUri appends the
     * result as returned, without further encoding.
     */
    public static Text createUriString(CalnoLioRQLConnectionElement connection, String uriTemplate, ScriptExecutionContext executionContext) throws ScriptExecutionException {
        return buildUri(connection, executionContext.getDataProvider(), executionContext.getScriptEngine().getExecutionPropertiesMap(), URIUtil.replacePlaceholders(uriTemplate, executionContext, false));
    }

    public static Text createQueryUriString(CalnoLioRQLConnectionElement connection, String rqlStatement, ScriptExecutionContext executionContext, @Nullable DataRowMetaData metaData) throws ScriptExecutionException {
        return createQueryUriString(connection, URIUtil.replacePlaceholders(rqlStatement, executionContext, true), executionContext.getDataProvider(), executionContext.getScriptEngine().getExecutionPropertiesMap(), metaData);
    }

    /**
     * Parses the statement twice, once into an AST for the resource name and select columns and
     * once into its clauses for the request path.
     */
    public static Text createQueryUriString(CalnoLioRQLConnectionElement connection, String rqlStatement, DOMVariableDataProvider dataProvider, Map<String, Object> executionProperties, @Nullable DataRowMetaData metaData) throws ScriptExecutionException {
        try {
            RQLAstTransformer rqlAst = new RQLAstTransformer(rqlStatement);
            RQLDissector rqlDissector = new RQLDissector(rqlStatement);
            String columns = rqlDissector.getColumns();
            // A bare * is replaced by the metadata's column names when metadata with columns is
            // given; for columns id and name it becomes "id, name".
            if (columns.trim().equals("*") && metaData != null && metaData.getColumnCount() > 0) {
                columns = String.join(", ", (Iterable)metaData.getDataColumnList().stream().map(DataColumn::getColumnName).collect(Collectors.toList()));
            }

            String requestPath = rqlAst.getResource() + RQLUtil.encodeColumnsAndRQLStatement(rqlDissector.getFrom(), columns, rqlDissector.getIncluding(), rqlDissector.getWhere());
            // Checks the AST's select columns from the statement as written, not the * expansion
            // above, and runs only after the path is built.
            validateColumns(rqlStatement, rqlAst.getSelectColumns());
            return buildUri(connection, dataProvider, executionProperties, requestPath);
        } catch (ParseException e) {
            // A ParseException from any of the steps above is reported with the statement text in
            // a German message.
            throw new ScriptExecutionException(UITextBlock.textDE("Fehler beim Parsen der RQL-Abfrage '%1'!").param("%1", TextBlock.safeValueOf(rqlStatement)).build(), e);
        }
    }

    /**
     * A local connection takes the name from the databaseName execution property; otherwise the
     * connection field's element ID is looked up in the data provider, whose value must be a
     * CalnoLioConnectionConfig or the cast fails.
     */
    public static ID getDatabaseName(CalnoLioConnectionElement connectionElement, DOMVariableDataProvider dataProvider, Map<String, Object> executionProperties) throws ScriptExecutionException {
        if (connectionElement.isLocalConnection()) {
            return ID.valueOf((String)executionProperties.get("databaseName"));
        } else {
            FieldValueElement connection = connectionElement.getConnectionElement();
            if (connection == null) {
                throw new ScriptExecutionException(UIText.DE("Die Konfiguration ist ung\u00fcltig!"));
            } else {
                CalnoLioConnectionConfig connectionConfig = (CalnoLioConnectionConfig)dataProvider.getValue(connection.getElementID());
                return connectionConfig.getDatabase();
            }
        }
    }

    /**
     * Sets only uriTemplate, so open builds the URI from the template.
     */
    public static ResConnection createFromResource(CalnoLioRQLConnectionElement connection, String resourceUri, ProcessLogger logger) {
        return new ResConnection(connection, resourceUri, (String)null, logger);
    }

    /**
     * Sets only rqlStatement, so open builds a query URI from it.
     */
    public static ResConnection createFromRQLStatement(CalnoLioRQLConnectionElement connection, String rqlStatement, ProcessLogger logger) {
        return new ResConnection(connection, (String)null, rqlStatement, logger);
    }

    private ResConnection(CalnoLioRQLConnectionElement element, String uriTemplate, String rqlStatement, ProcessLogger logger) {
        this.element = element;
        this.uriTemplate = uriTemplate;
        this.rqlStatement = rqlStatement;
        this.logger = logger;
    }

    /**
     * Both branches fetch the HTTP connection the same way; a remote element also needs a
     * connection field, and when it is missing the exception is thrown after httpConnection is
     * assigned, so close still has it to release.
     */
    public void open(ScriptExecutionContext executionContext, DataRowMetaData metaData) throws ScriptExecutionException {
        try {
            if (this.element.isLocalConnection()) {
                this.httpConnection = (HTTPConnection)executionContext.openConnection(this.logger, this.element.getElementID());
            } else {
                this.httpConnection = (HTTPConnection)executionContext.openConnection(this.logger, this.element.getElementID());
                FieldValueElement connection = this.element.getConnectionElement();
                if (connection == null) {
                    throw new ScriptExecutionException(UIText.DE("Die Konfiguration ist ung\u00fcltig!"));
                }
            }
        } catch (IOException e) {
            throw new ScriptExecutionException(e);
        } catch (UserAbortedException e) {
            throw new ScriptExecutionAbortedException(e);
        }

        // The URI is built after the connection is opened, so a failure here also leaves a
        // connection for close; metaData matters only for * expansion of an RQL statement.
        this.uri = this.uriTemplate != null ? createUriString(this.element, this.uriTemplate, executionContext) : createQueryUriString(this.element, this.rqlStatement, executionContext, metaData);
    }

    /**
     * Needs open to have run; the body is read from stream for the duration of the call and the
     * response content is returned.
     */
    public InputStream executePost(InputStream stream, String contentType, String acceptType) throws IOException, UnknownContentTypeException {
        return this.httpConnection.executePost(this.uri, contentType, stream, acceptType, Collections.emptyMap()).getContentStream();
    }

    public void executePut(InputStream stream, String contentType, String acceptType) throws IOException, UnknownContentTypeException {
        this.httpConnection.executePut(this.uri, contentType, stream, acceptType, Collections.emptyMap());
    }

    public InputStream executeGet(String acceptType) throws IOException {
        return this.httpConnection.executeGet(this.uri, acceptType).getContentStream();
    }

    @Override
    public void close() {
        // Nulling the field makes a second close a no-op.
        if (this.httpConnection != null) {
            this.httpConnection.close();
            this.httpConnection = null;
        }

    }

    /**
     * The database name is encoded as one path segment while path is appended as given; database
     * sales with path orders gives /res/sales/orders, and an empty path gives /res/sales.
     */
    private static Text buildUri(CalnoLioRQLConnectionElement connection, DOMVariableDataProvider dataProvider, Map<String, Object> executionProperties, String path) throws ScriptExecutionException {
        ID databaseName = getDatabaseName(connection, dataProvider, executionProperties);
        StringBuilder uri = new StringBuilder("/res/");
        uri.append(URIEncodings.encode(URIEncodings.URIPart.PATH_SEGMENT, databaseName.stringValue()));
        if (!StringUtil.isEmpty(path)) {
            uri.append("/");
            uri.append(path);
        }

        return Text.valueOf(uri);
    }

    /**
     * Names each column by its AS target when present, otherwise by its source column, and rejects
     * a statement with no columns or with two equal names; a column a plus another aliased as a
     * gives 1 distinct name against 2 columns, so the duplicate error is raised.
     */
    static void validateColumns(String rqlStatement, List<RQLAstTransformer.ColumnResult> columnResults) throws ScriptExecutionException {
        if (columnResults.isEmpty()) {
            throw new ScriptExecutionException(UITextBlock.textDE("Die RQL-Abfrage '%1' enth\u00e4lt keine Spalten!").param("%1", TextBlock.safeValueOf(rqlStatement)).build());
        } else if (columnResults.stream().map((columnResult) -> {
            return columnResult.isAs() ? columnResult.getTargetName().stringValue() : columnResult.getSourceColumn();
        }).distinct().count() != (long)columnResults.size()) {
            throw new ScriptExecutionException(UITextBlock.textDE("Die RQL-Abfrage '%1' enth\u00e4lt doppelte Spalten!").param("%1", TextBlock.safeValueOf(rqlStatement)).build());
        }
    }

    /**
     * Adapts a query table to JDBCResultSet: column metadata is copied once from the table
     * definition, and rows come from the table's iterator.
     */
    private static final class TableResultSet implements JDBCResultSet {
        private final List<DataColumn> columns;
        private final RowIterator<ReadableRow> rows;
        private ReadableRow currentRow = null;

        private TableResultSet(Table<ReadableRow> table) throws ParseException {
            this.rows = table.iterator();
            TableDefinition tableDefinition = table.getTableDefinition();
            this.columns = new ArrayList<>(tableDefinition.getColumnCount());

            for (int i = 0; i < tableDefinition.getColumnCount(); ++i) {
                ColumnDefinition definition = tableDefinition.getColumnDefinition(i);
                String name = definition.getName().stringValue();
                UserDefinedDataType type = definition.getColumnDataType();
                this.columns.add(new DataColumn(name, type));
            }

        }

        @Override
        public DataRowMetaData getDataRowMetaData() {
            // Returns a new metadata object on each call, built over the same column list.
            return new DataRowMetaData(this.columns);
        }

        @Override
        public boolean next() {
            if (!this.rows.hasNext()) {
                return false;
            } else {
                this.currentRow = this.rows.next();
                return true;
            }
        }

        @Override
        public void fillDataRow(MutableInputDataRow row) throws SQLException {
            // Copies every column of the current row by index and then clears it, so next must be
            // called before each fillDataRow; a second call without next has no row to read.
            for (int i = 0; i < this.currentRow.getColumnCount(); ++i) {
                row.set(i, this.currentRow.getColumnData(i));
            }

            currentRow = null;
        }

        @Override
        public void close() throws SQLException {
        }
    }
}
