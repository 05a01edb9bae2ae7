/*
 * Writes each incoming row into a SQL table with a batched prepared INSERT, then passes the row on
 * unchanged. The node holds the table name, a clear-table flag and an optional explicit column
 * set; the edit controller operations read and change these, and they are saved to and loaded from
 * XML. createDataRowTransformer fixes the column list, then the returned transformer runs in
 * steps: init opens the connection, turns off auto-commit, builds the statement and may truncate
 * the table; transform binds and batches each row; flush sends the rest; cleanup turns auto-commit
 * back on if it had been on. When the input changes or an import finishes, selected columns no
 * longer in the input are dropped.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.JDBCInsertTransformerElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCPreparedStatement;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class JDBCInsertTransformerElement extends AbstractJDBCPipelineTransformerElement {
    /**
     * One symbol serves both as the new-node icon and as the result of doGetSymbol.
     */
    private static final Symbol cascadingSymbol = Symbol.createCascadingSymbol(Symbol.ROW_16, Symbol.SMALL_IMPORT);

    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(
            JDBCInsertTransformerElement.class, UIText.DE("Datensätze einfügen"), cascadingSymbol);

    /**
     * Passed through replace with the execution context in init before it is used as the real
     * table name.
     */
    private String tableName;

    /**
     * When true, init truncates the target table after the insert statement is created and before
     * any row is batched.
     */
    private boolean clearTable;

    /**
     * Explicit columns, kept in insertion order, and used by the transformer only while
     * hasSelectedColumnNames is true.
     */
    private Set<String> columnNames = new LinkedHashSet<>();

    /**
     * False means every input column is inserted; the "all columns" UI property is the negation of
     * this flag.
     */
    private boolean hasSelectedColumnNames = false;

    private final DOMEditController editController = new EditController(this);

    public JDBCInsertTransformerElement() {
    }

    public JDBCInsertTransformerElement(DOMImportExportHandler importHandler, LNElement xml) {
        super(importHandler, xml);

        // Fields are filled after the superclass has read its own part of the same element.
        loadFromXml(importHandler, xml);
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    /**
     * The four key constants register the operations and are also returned from setValue to report
     * which properties changed.
     */
    public static class EditController
            extends AbstractJDBCPipelineTransformerElement.DefaultJDBCPipelineTransformerElementEditorController<JDBCInsertTransformerElement> {

        public static final String TABLE_NAME = "tableName";
        public static final String CLEAR_TABLE = "clearTable";
        public static final String COLUMN_NAMES = "columnNames";
        public static final String ALL_COLUMN_NAMES = "allColumnNames";

        public EditController(JDBCInsertTransformerElement node) {
            super(node);

            registerEditControllerOperation(TABLE_NAME, new TableNameOperation());
            registerEditControllerOperation(CLEAR_TABLE, new ClearTableOperation());
            registerEditControllerOperation(COLUMN_NAMES, new ColumnNamesOperation());
            registerEditControllerOperation(ALL_COLUMN_NAMES, new AllColumnNamesOperation());
        }
    }

    private static class TableNameOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<JDBCInsertTransformerElement, String> {

        @Override
        protected List<String> setValue(DOMUIContext uiContext, JDBCInsertTransformerElement node, String value) {
            node.setTableName(uiContext, value);
            return Collections.singletonList(EditController.TABLE_NAME);
        }

        @Override
        protected String getValue(DOMUIContext uiContext, JDBCInsertTransformerElement node) {
            return node.getTableName();
        }
    }

    private static class ClearTableOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<JDBCInsertTransformerElement, Boolean> {

        @Override
        protected List<String> setValue(DOMUIContext uiContext, JDBCInsertTransformerElement node, Boolean value) {
            // The UI context is cast to DOMExecutionContext, so this operation needs a context of
            // that type.
            node.setClearTable((DOMExecutionContext) uiContext, value);
            return Collections.singletonList(EditController.CLEAR_TABLE);
        }

        @Override
        protected Boolean getValue(DOMUIContext uiContext, JDBCInsertTransformerElement node) {
            return node.isClearTable();
        }
    }

    /**
     * setValue does not store the incoming set; getValue hands out the node's own set, and
     * setValue only signals the node change.
     */
    private static class ColumnNamesOperation
            extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<JDBCInsertTransformerElement, Set<String>> {

        @Override
        protected List<String> setValue(DOMUIContext uiContext, JDBCInsertTransformerElement element, Set<String> value) {
            element.nodeChanged(uiContext);
            // Besides its own key, it reports "inputDataColumnList" as changed, a property name
            // outside this controller's constants.
            return Arrays.asList(EditController.COLUMN_NAMES, "inputDataColumnList");
        }

        @Override
        protected Set<String> getValue(DOMUIContext uiContext, JDBCInsertTransformerElement element) {
            return element.getColumnNames();
        }
    }

    private static class AllColumnNamesOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<JDBCInsertTransformerElement, Boolean> {

        @Override
        protected List<String> setValue(DOMUIContext uiContext, JDBCInsertTransformerElement element, Boolean value) {
            // The value is inverted: true ("all columns") becomes setSelectedColumnNames(false);
            // the result lists both keys on a change and is empty otherwise.
            return element.setSelectedColumnNames(uiContext, !value);
        }

        @Override
        protected Boolean getValue(DOMUIContext uiContext, JDBCInsertTransformerElement element) {
            return !element.isSelectedColumnNames();
        }
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return UIText.DE("Datensätze in SQL-Tabelle einfügen (INSERT)");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model,
            boolean tabbed, DOMGUIController.Mode mode,
            DOMGUIController.Options... options) {
        return new JDBCInsertTransformerElementDPSection(uiContext, model, mode, options);
    }

    @Override
    public DataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader)
            throws ScriptExecutionException {
        // The column list is fixed when the transformer is created; later edits to the node do not
        // affect a running transformer.
        final Collection columnNameList;
        if (!hasSelectedColumnNames) {
            // With no explicit selection, every column name of the current input metadata is used.
            columnNameList = InternalScriptUtil.getColumnNames(getInputMetaData());
        } else {
            columnNameList = columnNames;
        }

        return new AbstractInsertTableDataRowTransformer(processLogger, columnNameList) {

            private boolean restoreAutoCommit;
            private JDBCPreparedStatement statement;
            private int pendingRows;
            // Maps position in the column list, which is also the parameter index given to
            // setData, to the column index in the source row.
            private Map<Integer, Integer> columnIndexes = new HashMap<>();
            private JDBCConnection connection;

            @Override
            public void init(ScriptExecutionContext context, DataRowMetaData sourceMetaData, DataRowMetaData targetMetaData)
                    throws ScriptExecutionException {
                try {
                    AbstractJDBCConnectionElement connectionElement = getJDBCConnectionElement();

                    try {
                        connection = (JDBCConnection)context.openConnection(this, connectionElement.getElementID());
                        // The previous auto-commit state is kept so cleanup can restore it; while
                        // it is off, rows are committed only in executeBatchAndCommit.
                        restoreAutoCommit = connection.isAutoCommit();
                        if (restoreAutoCommit) {
                            connection.setAutoCommit(false);
                        }
                    } catch (IOException e) {
                        throw e;
                    }

                    // The table name is resolved once per run, and the result is used for the
                    // metadata lookup, the statement and truncation.
                    final String actualTableName = JDBCInsertTransformerElement.this.replace(JDBCInsertTransformerElement.this.tableName, context);

                    final FieldValueElement fieldValueElement = connectionElement.getConnectionElement();
                    assert fieldValueElement != null;
                    // The database config is looked up through the data provider by the connection
                    // element's ID. When it is null, no metadata, statement or truncation is set
                    // up, and statement stays null.
                    final JDBCDatabaseConfig config = (JDBCDatabaseConfig) DataUtil.getJavaObject(
                                    context.getDataProvider().getValue(fieldValueElement.getElementID()));
                    if (config != null) {
                        final DataRowMetaData metaData = connection.getDataRowMetaData(actualTableName);
                        try {
                            doInit(sourceMetaData, metaData);
                            // The statement is created before truncation, so a failure in doInit
                            // or in statement creation leaves the table untouched.
                            statement = connection.createInsertStatement(this, actualTableName, getColumnNameListToUse());
                            if (isClearTable()) {
                                connection.truncateTable(this, actualTableName);
                            }

                        } catch (IOException ex) {
                            throw ex;
                        }
                    }

                    // Runs whether or not config was found; each configured name must resolve
                    // through the source metadata.
                    for (int i = 0; i < getColumnNameListToUse().size(); i++) {
                        columnIndexes.put(i, sourceMetaData.getColumnIndex(getColumnNameListToUse().get(i)));
                    }

                } catch (IOException | SQLException e) {
                    throw new ScriptExecutionException(e);
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                }
            }

            @Override
            public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
                try {
                    // Binds each configured column by position, reading the source value through
                    // the index map built in init.
                    for (int i = 0; i < getColumnNameListToUse().size(); i++) {
                        Data data = inputDataRow.getData(columnIndexes.get(i));

                        try {
                            statement.setData(i, data);
                        } catch (SQLException ex) {
                            // Non-null data is re-thrown with its data type and value added to the
                            // message; for null data the original exception is re-thrown as it
                            // was.
                            if (data != null) {
                                throw new SQLException("error setting '" + data.getDataType() + "' with value '" +
                                        DataUtil.getJavaObject(data) + "'", ex);
                            }
                            throw ex;
                        }
                    }

                    statement.addToBatch();
                    // With a batch size of 100, rows 1 to 99 only add to the batch; the 100th
                    // sends and commits it and resets the counter to 0.
                    if (++pendingRows == getBatchSize()) {
                        executeBatchAndCommit();
                        pendingRows = 0;
                    }
                    // The input row goes downstream only after it was added to the batch, and it
                    // is not changed.
                    outputDataRow.writeDirectly(inputDataRow);
                } catch (SQLException e) {
                    throw new ScriptExecutionException(e);
                }
            }

            @Override
            public void flush(OutputDataRow row) throws ScriptExecutionException {
                try {
                    // Sends the rest: with 250 rows and a batch size of 100, the last 50 are
                    // executed and committed here.
                    if (pendingRows > 0) {
                        executeBatchAndCommit();
                    }
                    statement.close();
                } catch (SQLException e) {
                    throw new ScriptExecutionException(e);
                }
            }

            @Override
            public void cleanup(Throwable t) throws Exception {
                // Turns auto-commit back on only if a connection was opened and auto-commit had
                // been on; it does not commit or roll back itself.
                if (connection != null && restoreAutoCommit) {
                    connection.setAutoCommit(true);
                }
            }

            // Executes the batch and then commits, so each full batch becomes its own transaction.
            private void executeBatchAndCommit() throws SQLException {
                statement.executeBatch();
                connection.commit();
            }
        };
    }

    @Override
    public void validateNode(List<Data> errorMessages) {
        // Adds its own messages after the superclass's: one for an empty table name, one for an
        // explicit selection with no columns.
        super.validateNode(errorMessages);

        if (StringUtil.isEmpty(tableName)) {
            errorMessages.add(UIText.DE("Bitte geben Sie einen SQL-Tabellennamen an!"));
        }

        if (hasSelectedColumnNames && columnNames.isEmpty()) {
            errorMessages.add(UIText.DE("Bitte geben Sie mindestens eine Spalte an!"));
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext ctx, DOMNodeListener.Subject subject) {
        super.subjectChanged(ctx, subject);

        // After the base handling, the node is reported changed only when pruning actually removed
        // a column.
        if (pruneMissingColumns()) {
            nodeChanged(ctx);
        }
    }

    @Override
    protected void doUpdateConfig(DOMExecutionContext ctx) {
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V8_0;
    }

    @Override
    protected Symbol doGetSymbol() {
        return cascadingSymbol;
    }

    @Override
    protected void doFillXMLElement(LNElement xml) {
        super.doFillXMLElement(xml);
        xml.setAttribute("tableName", XMLUtil.toString(tableName));
        xml.setAttribute("clearTable", XMLUtil.toString(clearTable));
        xml.setAttribute("hasSelectedColumnNames", XMLUtil.toString(hasSelectedColumnNames));

        LNElement columnNames = new LNElement("ColumnNames");
        xml.addChild(columnNames);

        if (hasSelectedColumnNames) {
            for (String column : this.columnNames) {
                LNElement columnName = new LNElement("ColumnName");
                columnName.setAttribute("name", XMLUtil.toString(column));
                columnNames.addChild(columnName);
            }
        }
    }

    private Set<String> getColumnNames() {
        return columnNames;
    }

    private String getTableName() {
        return tableName;
    }

    private void setTableName(DOMUIContext uiContext, String tableName) {
        // Listeners are notified only on a real change, with Util.equals comparing old and new
        // names.
        if (!Util.equals(this.tableName, tableName)) {
            this.tableName = tableName;
            nodeChanged(uiContext);
        }
    }

    private boolean isClearTable() {
        return clearTable;
    }

    private void setClearTable(DOMExecutionContext ctx, boolean clearTable) {
        // Setting the same value again fires no node change.
        if (this.clearTable != clearTable) {
            this.clearTable = clearTable;
            nodeChanged(ctx);
        }
    }

    private boolean isSelectedColumnNames() {
        return hasSelectedColumnNames;
    }

    /**
     * On a change of mode, the set is refilled with every current input column, whichever way the
     * mode goes. Switching to an explicit selection therefore starts with all input columns
     * chosen. Without a change, the returned list is empty.
     */
    private List<String> setSelectedColumnNames(DOMUIContext uiContext, boolean selectedColumnNames) {
        List<String> props = new ArrayList<>();
        if (this.hasSelectedColumnNames != selectedColumnNames) {
            this.hasSelectedColumnNames = selectedColumnNames;

            columnNames.clear();
            for (ColumnConfiguration columnConfiguration : getInputMetaData().toColumnList()) {
                columnNames.add(columnConfiguration.getColumnName());
            }

            props.add(EditController.COLUMN_NAMES);
            props.add(EditController.ALL_COLUMN_NAMES);
            nodeChanged(uiContext);
        }
        return props;
    }

    /**
     * Removes selected columns missing from the input metadata and returns true if any were
     * removed. For example, {id, name, city} against input {id, name} drops city and returns true.
     * With no input metadata, nothing changes.
     */
    private boolean pruneMissingColumns() {
        boolean modifiedByUpdate = false;
        ColumnMetaData inputMetaData = getInputMetaData();
        if (inputMetaData != null) {
            List<String> mdColumns = InternalScriptUtil.getColumnNames(inputMetaData);
            Iterator<String> columnNameIterator = this.columnNames.iterator();
            while (columnNameIterator.hasNext()) {
                String columnName = columnNameIterator.next();
                if (!mdColumns.contains(columnName)) {
                    modifiedByUpdate = true;
                    columnNameIterator.remove();
                }
            }
        }
        return modifiedByUpdate;
    }

    private void loadFromXml(DOMImportExportHandler importHandler, LNElement xml) {
        tableName = XMLUtil.getStringOrNull(xml, "tableName");
        clearTable = XMLUtil.getBoolean(xml, "clearTable", false);

        LNElement columnNames = xml.getChild("ColumnNames");
        for (LNElement columnName : (List<LNElement>) (List) columnNames.getChildren("ColumnName")) {
            this.columnNames.add(XMLUtil.getString(columnName, "name"));
        }

        // When the attribute is absent, any stored column name counts as an explicit selection;
        // with no names, all-columns mode applies.
        hasSelectedColumnNames = XMLUtil.getBoolean(xml, "hasSelectedColumnNames", !this.columnNames.isEmpty());

        // Pruning is deferred until the import finalizers run instead of happening here; its
        // return value is ignored, so no node change is fired.
        importHandler.addImportFinalizer((exportVersion, currentVersion) -> pruneMissingColumns());
    }
}
