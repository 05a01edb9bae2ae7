/*
 * Holds what tasks that copy tables between two JDBC connections share: the target connection, the
 * insert batch size and the copy routine itself. The target connection is kept in step with the
 * node tree. It is cleared when its node is killed, registered as a listened subject, and written
 * to XML as an element ID that the import handler later resolves through a reference setter.
 * copyTable runs a query on the source, drops or creates the target table as configured, and
 * inserts the rows through one prepared statement. CopyTableConfiguration carries per-table
 * options, and the edit controller routes UI edits to the two setters.
 */
package com.calnolio.common.dom.script.elements.tasks.jdbc;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.tasks.AbstractConnectionTaskElement;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCPreparedStatement;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.jdbc.PrimaryKeyInfo;
import com.calnolio.lisa.connections.jdbc.QueryContext;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.other.Unknown;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractJDBCCopyElement extends AbstractConnectionTaskElement {

  /**
   * Kept as a plain ConnectionElement but read back through a cast to JDBCConnectionElement; null
   * means no target is chosen, which validateNode reports.
   */
  private ConnectionElement targetConnectionElement;
  /**
   * Rows per executeBatch/commit in copyTable; setBatchSize keeps it at least 1 and loading
   * replaces a stored 0 with 10000.
   */
  private int batchSize;

  protected AbstractJDBCCopyElement() {
    batchSize = 10000;
  }

  protected AbstractJDBCCopyElement(DOMImportExportHandler importExportHandler, LNElement element) {
    super(importExportHandler, element);
    // The target connection is not assigned here but later, when the import handler calls the
    // reference setter registered in loadFromElement.
    loadFromElement(importExportHandler, element);
  }

  /**
   * Returning early on an equal value avoids a nodeChanged notification for a no-op edit.
   */
  public void setTargetConnectionElement(DOMUIContext context, ConnectionElement targetConnectionElement) {

    if (Util.equals(this.targetConnectionElement, targetConnectionElement)) {
      return;
    }

    this.targetConnectionElement = targetConnectionElement;
    nodeChanged(context);
  }

  @Override
  public JDBCConnectionElement getConnectionElement() {
    // The cast means a non-JDBC source connection fails with ClassCastException wherever this
    // accessor is used.
    return (JDBCConnectionElement) super.getConnectionElement();
  }

  public JDBCConnectionElement getTargetConnectionElement() {
    return (JDBCConnectionElement) targetConnectionElement;
  }

  public int getBatchSize() {
    return batchSize;
  }

  public void setBatchSize(DOMUIContext context, int batchSize) {

    // Clamping to 1 turns e.g. 0 or -5 into 1, which also keeps rowCount % batchSize in copyTable
    // from dividing by zero.
    int batchSizeToSet = Math.max(1, batchSize);
    if (this.batchSize == batchSizeToSet) {
      return;
    }

    this.batchSize = batchSizeToSet;
    nodeChanged(context);
  }

  @Override
  public Object getDataItem(DOMUIContext context, int column) {
    // With connections displayed, column 0 reads like "Name (Source -> Target)", with the
    // localized "not set" text standing in for a missing end; other columns use the inherited
    // value.
    if (column == 0 && getScript() != null && getScript().isDisplayConnections(context)) {
      JDBCConnectionElement sourceConnectionElement = getConnectionElement();
      JDBCConnectionElement targetConnectionElement = getTargetConnectionElement();

      String nullString = DisplayDataFormatContextManager.toDisplayString(UIText.DE("nicht gesetzt"));
      return enhanceWithExecutionParameter(super.toString() + " (" + (sourceConnectionElement == null ? nullString : sourceConnectionElement.toString()) + " -> " + (targetConnectionElement == null ? nullString : targetConnectionElement.toString()) + ")");
    } else {
      return super.getDataItem(context, column);
    }
  }

  @Override
  public void validateNode(List<Data> errors) {

    JDBCConnectionElement targetConnectionElement = getTargetConnectionElement();
    if (getConnectionElement() == null) {
      errors.add(UIText.DE("Bitte wählen Sie eine Quellverbindung!"));
    }
    if (targetConnectionElement == null) {
      errors.add(UIText.DE("Bitte wählen Sie eine Ziel-Verbindung!"));
    } else if (targetConnectionElement.isReadOnly()) {
      errors.add(UIText.DE("Die Zielverbindung erlaubt nur Leseoperationen!"));
    }
  }

  @Override
  public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode killedNode, AbstractDOMNode parent) {

    // The reference is dropped before the inherited handling so this element no longer points at a
    // removed connection.
    if (Util.equals(killedNode, targetConnectionElement)) {
      targetConnectionElement = null;
    }
    super.nodeKilled(executionContext, killedNode, parent);
  }

  @Override
  public void register(Set<DOMNodeListener.Subject> subjects) {
    super.register(subjects);
    subjects.add(targetConnectionElement);
  }

  @Override
  public void subjectChanged(DOMExecutionContext executionContext, DOMNodeListener.Subject subject) {

    // Re-notifies this node's listeners because its display text in getDataItem includes the
    // target connection's name.
    if (Util.equals(subject, targetConnectionElement)) {
      nodeChanged(executionContext);
    }
    super.subjectChanged(executionContext, subject);
  }

  @Override
  protected void doFillXMLElement(LNElement element) {
    super.doFillXMLElement(element);
    // The target ID is written only when a target is set, while batchSize is always written.
    if (targetConnectionElement != null) {
      element.setAttribute("targetConnectionElementID", XMLUtil.toString(targetConnectionElement.getElementID()));
    }
    element.setAttribute("batchSize", XMLUtil.toString(batchSize));
  }

  private void loadFromElement(DOMImportExportHandler importExportHandler, LNElement element) {

    UUID setTargetConnectionElementID = XMLUtil.getUUIDOrNull(element, "targetConnectionElementID");
    if (setTargetConnectionElementID != null) {
      // The connection node is not looked up here; the handler hands it to this setter by its
      // UUID, and it is cast to ConnectionElement.
      importExportHandler.addReferenceSetter(setTargetConnectionElementID, new DOMImportExportHandler.DefaultReferenceSetter() {
        @Override
        public void setReference(DOMNode node) {
          AbstractJDBCCopyElement.this.targetConnectionElement = (ConnectionElement) node;
        }
      });
    }

    batchSize = XMLUtil.getInteger(element, "batchSize");

    // A stored 0 falls back to the same 10000 default as the no-argument constructor.
    if (batchSize == 0) {
      batchSize = 10000;
    }
  }

  /**
   * Liest die Metadaten einer Tabelle inklusive der Primärschlüsselinformationen aus
   */
  protected DataRowMetaData getDataRowMetaData(JDBCConnection conn, JDBCDatabaseConfig databaseConfig, String table) throws SQLException, UserAbortedException {
    // Column metadata comes from the connection, and each column whose name is in the primary-key
    // column list is flagged; when no key info is returned the metadata stays unflagged.
    DataRowMetaData metaData = conn.getDataRowMetaData(table);

    PrimaryKeyInfo pkInfo = PrimaryKeyInfo.getPrimaryKey(conn, databaseConfig.getCatalogName(), databaseConfig.getSchemaName(), table);
    if (pkInfo != null) {
      for (DataColumn dataColumn : metaData.getDataColumnList()) {
        if (pkInfo.getColumns().contains(dataColumn.getColumnName())) {
          dataColumn.setPrimaryKey(true);
        }
      }
    }
    return metaData;
  }

  /**
   * Tabelle in eine andere Datenbank kopieren
   */
  protected void copyTable(ProcessLogger processLogger, ScriptExecutionContext context, CopyTableConfiguration copyTableConfig,
      JDBCConnection sourceConnection, JDBCConnection targetConnection) throws UserAbortedException, SQLException, ScriptExecutionException {

    // Passes null metadata, so copyTable derives the target metadata itself; note the argument
    // order differs from the full overload.
    copyTable(processLogger, context, sourceConnection, targetConnection, copyTableConfig, null);
  }

  /**
   * Tabelle in eine andere Datenbank kopieren
   *
   * @param dataRowMetaData  Metadaten der Quell-Tabelle
   */
  protected void copyTable(ProcessLogger processLogger, ScriptExecutionContext context, JDBCConnection sourceConnection,
      JDBCConnection targetConnection, CopyTableConfiguration copyTableConfig, @Nullable DataRowMetaData dataRowMetaData)
      throws UserAbortedException, SQLException, ScriptExecutionException {

    String sourceTableName = replace(copyTableConfig.getSourceTableName());
    String targetTableName = replace(copyTableConfig.getTargetTableName());
    String query;
    JDBCDatabaseConfig jdbcDatabaseConfig = null;

    // Copying primary keys ignores the configured SQL query and selects the whole source table
    // with the connection's default query for the configured schema; otherwise the configured
    // query is used after replace.
    if (copyTableConfig.isCopyPrimaryKey()) {
      jdbcDatabaseConfig = JDBCSupport.getJdbcDatabaseConfig(context.getDataProvider(), getConnectionElement());
      query = sourceConnection.getDefaultQueryStringForTable(new TableSchemaContainer(copyTableConfig.getSourceTableName(), jdbcDatabaseConfig.getSchemaName()));

    } else {
      query = replace(copyTableConfig.getSqlQuery());
    }

    // Child logger for this table; the row count below is reported to it.
    ProcessLogger tableProcessLogger = processLogger.logProcess(UIText.textDE("Tabelle '%1' kopieren").param("%1", Text.safeValueOf(sourceTableName)).build());

    FieldValueElement targetConnectionField = getTargetConnectionElement().getConnectionElement();
    // Without a connection field on the target element the table is treated as missing, so it will
    // be created.
    boolean targetTableExists = targetConnectionField != null ? targetConnection.tableExists(targetTableName) : false;

    // The source query runs before the target table is dropped or created.
    JDBCResultSet resultSet = sourceConnection.executeQuery(tableProcessLogger, QueryContext.create(query));

    DataRowMetaData targetTableMetaData;
    // Explicit metadata wins. Otherwise primary-key-flagged source metadata is used only when the
    // table will be created or recreated and keys are copied, so createTable can declare them.
    // Example: an existing table with deleteTable false takes the result set's metadata, used only
    // for the column list.
    if (dataRowMetaData == null) {
      if (!targetTableExists || copyTableConfig.isDeleteTable()) {
        if (copyTableConfig.isCopyPrimaryKey()) {
          targetTableMetaData = getDataRowMetaData(sourceConnection, jdbcDatabaseConfig, copyTableConfig.getSourceTableName());
        } else {
          targetTableMetaData = resultSet.getDataRowMetaData();
        }
      } else {
        targetTableMetaData = resultSet.getDataRowMetaData();
      }
    } else {
      targetTableMetaData = dataRowMetaData;
    }

    List<DataColumn> dataColumns = new ArrayList<>();

    // Ignoriere Spalten mit Typ Unknown in der Zieltabelle (Datenbanksoftware wird dann ein Default-Datatyp wählen)
    for (DataColumn dataColumn : targetTableMetaData.toDataColumnList()) {
      if (!Util.equals(dataColumn.getDataType().getBaseDataType(), Unknown.TYPE)) {
        dataColumns.add(dataColumn);
      }
    }

    // Tabelle zunächst in Zieldatenbank löschen bzw. anlegen
    if (targetTableExists && copyTableConfig.isDeleteTable()) {
      targetConnection.dropTable(tableProcessLogger, targetTableName);
      targetConnection.createTable(tableProcessLogger, targetTableName, dataColumns);
    } else if (!targetTableExists) {
      targetConnection.createTable(tableProcessLogger, targetTableName, dataColumns);
    }

    List<String> columnNames = new ArrayList<>(dataColumns.size());
    for (DataColumn dataColumn : dataColumns) {
      columnNames.add(dataColumn.getColumnName());
    }
    // The statement's parameter order follows dataColumns, which the index-based setData loop
    // below depends on.
    JDBCPreparedStatement insertStmt = targetConnection.createInsertStatement(tableProcessLogger, targetTableName, columnNames);

    boolean supportsBatchUpdates = targetConnection.supportsBatchUpdates();

    int rowCount = 0;

    // One row object is refilled for every result row; its shape is targetTableMetaData, which can
    // differ from the result set's own metadata when metadata was passed in or keys are copied.
    MutableInputDataRow inputDataRow = new MutableInputDataRow(targetTableMetaData);

    while (resultSet.next()) {

      // Tabellenzeile auslesen
      resultSet.fillDataRow(inputDataRow);
      // Pre-increment makes the first row count 1, so the logger shows the running total.
      tableProcessLogger.updateDataRowCount(++rowCount);

      // Werte in PreparedStatement setzen
      for (int column = 0; column < dataColumns.size(); column++) {
        DataColumn dataColumn = dataColumns.get(column);
        // Each value is read by column name and passed through the column's data type, so the
        // parameter index is the column's position in dataColumns.
        insertStmt.setData(column, dataColumn.getDataType().accept(inputDataRow.getData(dataColumn.getColumnName())));
      }

      // Zeile einfügen - je nach Unterstützung im Batch oder einzeln
      if (supportsBatchUpdates) {
        insertStmt.addToBatch();
        // Example with batchSize 10000 and 25000 rows: batches are sent and committed after rows
        // 10000 and 20000, and the last 5000 after the loop. Without batch support every row
        // executes alone and is committed only at the end.
        if (rowCount % batchSize == 0) {
          insertStmt.executeBatch();
          targetConnection.commit();
        }
      } else {
        insertStmt.execute();
      }
    }

    resultSet.close();
    // Flushes the rows since the last full batch; this batch is empty when the row count is a
    // multiple of batchSize.
    if (supportsBatchUpdates) {
      insertStmt.executeBatch();
    }

    // This final commit is the only one on the non-batch path.
    targetConnection.commit();

    insertStmt.close();
  }

  /**
   * Per-table copy options; as a QueryFrameUpdateCallback its setQuery replaces the stored SQL
   * query.
   */
  public static class CopyTableConfiguration implements TestFrameCallback.QueryFrameUpdateCallback {

    private String sourceTableName;
    private String targetTableName;
    private String sqlQuery;
    private boolean deleteTable;
    private boolean copyPrimaryKey;

    /**
     * The target name starts equal to the source, deleteTable starts true and copyPrimaryKey keeps
     * its false default.
     */
    public CopyTableConfiguration(String sourceTableName, String sqlQuery) {
      this.sourceTableName = sourceTableName;
      this.targetTableName = sourceTableName;
      this.sqlQuery = sqlQuery;
      this.deleteTable = true;
    }

    CopyTableConfiguration(LNElement element) {
      this.sourceTableName = XMLUtil.getString(element, "sourceTableName");
      this.targetTableName = XMLUtil.getString(element, "targetTableName");
      this.sqlQuery = XMLUtil.getString(element, "sqlQuery");
      // Absent attributes fall back to the defaults given here, true for deleteTable and false for
      // copyPrimaryKey.
      this.deleteTable = XMLUtil.getBoolean(element, "deleteTable", true);
      this.copyPrimaryKey = XMLUtil.getBoolean(element, "copyPrimaryKey", false);
    }

    public String getSourceTableName() {
      return sourceTableName;
    }

    public String getTargetTableName() {
      return targetTableName;
    }

    public String getSqlQuery() {
      return sqlQuery;
    }

    public boolean isDeleteTable() {
      return deleteTable;
    }

    public boolean isCopyPrimaryKey() {
      return copyPrimaryKey;
    }

    public void setSourceTableName(String sourceTableName) {
      this.sourceTableName = sourceTableName;
    }

    public void setTargetTableName(String targetTableName) {
      this.targetTableName = targetTableName;
    }

    @Override
    public void setQuery(String query) {
      this.sqlQuery = query;
    }

    public void setDeleteTable(boolean deleteTable) {
      this.deleteTable = deleteTable;
    }

    public void setCopyPrimaryKey(boolean copyPrimaryKey) {
      this.copyPrimaryKey = copyPrimaryKey;
    }

    /**
     * Writes the same five attributes the XML constructor reads, so a configuration round-trips
     * through an element of the given name.
     */
    LNElement toElement(String elementName) {
      LNElement element = new LNElement(elementName);
      element.setAttribute("sourceTableName", XMLUtil.toString(this.sourceTableName));
      element.setAttribute("targetTableName", XMLUtil.toString(this.targetTableName));
      element.setAttribute("sqlQuery", XMLUtil.toString(this.sqlQuery));
      element.setAttribute("deleteTable", XMLUtil.toString(this.deleteTable));
      element.setAttribute("copyPrimaryKey", XMLUtil.toString(this.copyPrimaryKey));
      return element;
    }
  }

  /**
   * Binds the two property keys to their operations; setValue returns a key to name the property
   * that changed.
   */
  public static class JDBCCopyEditController<T extends AbstractJDBCCopyElement> extends AbstractConnectionTaskElement.AbstractConnectionTaskElementEditController<T> {

    public static final String TARGET_CONNECTION = "targetConnection";
    public static final String BATCH_SIZE = "batchSize";

    public JDBCCopyEditController(T element) {
      super(element);

      registerEditControllerOperation(TARGET_CONNECTION, new TargetConnectionOperation());
      registerEditControllerOperation(BATCH_SIZE, new BatchSizeOperation());
    }
  }

  private static class BatchSizeOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractJDBCCopyElement, FormattedNumber> {

    @Override
    protected List<String> setValue(DOMUIContext context, AbstractJDBCCopyElement element, FormattedNumber value) {
      // intValue drops any fraction, and setBatchSize then clamps the result to at least 1.
      element.setBatchSize(context, value.intValue());
      // The key is the same constant as BATCH_SIZE, reached through the subclass's inherited
      // controller.
      return Collections.singletonList(JDBCCopyDatabaseElement.JDBCCopyEditController.BATCH_SIZE);
    }

    @Override
    protected FormattedNumber getValue(DOMUIContext context, AbstractJDBCCopyElement element) {
      return new FormattedNumber(element.getBatchSize(), 0, true);
    }
  }

  private static class TargetConnectionOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractJDBCCopyElement, ConnectionElement<?>> {

    @Override
    protected List<String> setValue(DOMUIContext context, AbstractJDBCCopyElement element, ConnectionElement<?> value) {
      // setTargetConnectionElement ignores an unchanged value, so this returns the key even when
      // nothing was notified.
      element.setTargetConnectionElement(context, value);
      return Collections.singletonList(JDBCCopyDatabaseElement.JDBCCopyEditController.TARGET_CONNECTION);
    }

    @Override
    protected ConnectionElement<?> getValue(DOMUIContext context, AbstractJDBCCopyElement element) {
      return element.getTargetConnectionElement();
    }
  }
}
