/*
 * Defines a workflow node that copies a user-edited list of tables from a source connection to a
 * target connection. Each list entry holds a source table name, a target table name, an SQL query
 * and a delete flag. The list is rebuilt from a four-column table on import, written back to that
 * table on export, checked for placeholders during validation, and edited through a list operation
 * that works directly on the node's own list. At run time the task copies the entries in list
 * order with the inherited copyTable, turning off target auto-commit for the run and restoring it
 * if it was on at the start.
 */
package com.calnolio.common.ide.nodes.tasks.jdbc;

import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.connection.JDBCCopyTablesTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableColumnDefinition;
import ln.base_data.collection.ReadableRow;
import ln.base_data.collection.ReadableTable;
import ln.base_data.collection.ReadableTableDefinition;
import ln.base_data.modeling.table.ColumnDefinition;
import ln.base_data.other.Bool;
import ln.base_data.text.ID;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

/** A node that copies one or several tables. */
public class JDBCCopyTableNode extends AbstractJDBCCopyNode {

  /**
   * Key under which the list is stored on export and read on import; it is also the property name
   * that the list operation reports.
   */
  public static final String PROPERTY_TABLE_COPY_CONFIGURATION_LIST = "propertyTableCopyConfigurationList";

  /**
   * Live list shared by the task, validation, export and CopyTableListOperation; edits made
   * through the operation change it in place, so tasks run later and later exports see them.
   */
  private final List<CopyTableConfiguration> copyConfigurations = new ArrayList<>();

  /**
   * Create a new {@link JDBCCopyTableNode}.
   *
   * @param context The {@link IDEContext} for which the node is created.
   * @param nodeConfigurationContainer The {@link NewNodeConfigurationContainer} with the initial configuration.
   */
  public JDBCCopyTableNode(IDEContext context, NewNodeConfigurationContainer nodeConfigurationContainer) {
    super(context, nodeConfigurationContainer);
  }

  /**
   * Create a new {@link JDBCCopyTableNode} from an import.
   *
   * @param importHandler The {@link ImportHandler} that handles the import.
   * @param properties The properties of the node.
   */
  public JDBCCopyTableNode(ImportHandler importHandler, Map<String, Data> properties) {
    super(importHandler, properties);
    // The property must be present and must be a table whose columns follow
    // buildConfigurationTable's order: source name, target name, query, delete flag. Each cast
    // fails if a column holds another type.
    ReadableTable configurationTable = (ReadableTable) properties.get(PROPERTY_TABLE_COPY_CONFIGURATION_LIST);
    for (int i = 0; i < configurationTable.getRowCount(); i++) {
      ReadableRow row = configurationTable.getRow(i);
      final Name sourceTableName = (Name) row.getColumnData(0),
          targetTableName = (Name) row.getColumnData(1);
      final VarChar sqlQuery = (VarChar) row.getColumnData(2);
      final Bool deleteTable = (Bool) row.getColumnData(3);
      // Rows are added in table order, which becomes the copy order at run time.
      copyConfigurations.add(new CopyTableConfiguration(sourceTableName, targetTableName, sqlQuery, deleteTable));
    }
  }

  /**
   * Initialize the metadata of the properties for use with the {@link IDENodeEditController}.
   */
  public static void initEditControllerProperties() {
    AbstractJDBCCopyNode.initEditControllerProperties();
    // The list operation is registered alongside the tabs, which here also include the placeholder
    // configuration tab.
    IDENodeEditController.registerPropertyChangeOperation(new CopyTableListOperation());
    IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_COPY_TABLES_NODE,
        JDBCCopyTablesTab.TAB_META_INFO,
        AdvancedTaskConfigurationTab.TAB_META_INFO,
        PlaceholderConfigurationTab.TAB_META_INFO,
        IDEDescriptionTab.TAB_META_INFO);
  }

  @NotNull
  @Override
  public Task createTask(IDEExecutionContext executionContext, ProcessLogger logger, ClassLoader classLoader) {
    return new Task(logger, getNodeName().stringValue()) {
      @Override
      protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
        NodeResolver resolver = executionContext.getExternalAccessManager().getNodeResolver();
        JDBCConnectionNode sourceConnectionNode = getSourceConnectionNode(resolver);
        JDBCConnectionNode targetConnectionNode = getTargetConnectionNode(resolver);

        try {
          JDBCConnection sourceConnection =
              (JDBCConnection) context.openConnection(this, sourceConnectionNode);
          JDBCConnection targetConnection =
              (JDBCConnection) context.openConnection(this, targetConnectionNode);

          // Remembered so that the rollback and the restore below act only when auto-commit was on
          // at the start.
          boolean targetConnectionAutoCommit = targetConnection.isAutoCommit();
          if (targetConnectionAutoCommit) {
            targetConnection.setAutoCommit(false);
          }

          // Tables are copied in list order. A null metadata argument leaves copyTable to
          // determine the column layout itself, unlike the database copy, which passes metadata
          // with primary keys flagged. If a copy throws, the rows of the failed table since its
          // last commit are rolled back and auto-commit is restored before the failure is passed on.
          try {
            for (CopyTableConfiguration tableConfig : copyConfigurations) {
              copyTable(logger, context, sourceConnection, targetConnection, tableConfig, null);
            }
          } catch (SQLException | UserAbortedException e) {
            // Only the copy loop is covered; a failure while opening a connection or switching
            // auto-commit off goes straight to the outer catches without a rollback.
            if (targetConnectionAutoCommit) {
              targetConnection.rollback();
              targetConnection.setAutoCommit(true);
            }
            // Rethrown unchanged so that the outer catches can map it to the right script
            // exception.
            throw e;
          }

          // Restored only when it was on at the start.
          if (targetConnectionAutoCommit) {
            targetConnection.setAutoCommit(true);
          }
        } catch (IOException | InvalidConnectionConfigException | SQLException e) {
          // IO, configuration and SQL failures become execution exceptions; a user abort becomes
          // the abort exception below.
          throw new ScriptExecutionException(e);
        } catch (UserAbortedException e) {
          throw new ScriptExecutionAbortedException(e);
        }
      }

      private static IOException rethrowIOException(IOException e) {
        return e;
      }
    };
  }

  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_COPY_TABLES_NODE;
  }

  @Override
  protected void fillInFurtherAdditionalProperties(Map<String, Data> properties) {
    // The superclass's properties are added first, then the list as a table under its key, so that
    // the import constructor can read it back.
    super.fillInFurtherAdditionalProperties(properties);
    properties.put(PROPERTY_TABLE_COPY_CONFIGURATION_LIST, buildConfigurationTable());
  }

  @Override
  protected void doFurtherValidation(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
    super.doFurtherValidation(result, externalAccessManager);
    // The source name, query and target name of every entry are joined with single spaces into one
    // string, so placeholders in any of them are checked in a single call; e.g. entries (A, q1, B)
    // and (C, q2, D) give "A q1 B C q2 D". The delete flag is not included.
    getPlaceholderSupport().validate(result,
        copyConfigurations.stream().flatMap(configuration -> Stream.of(
            configuration.getSourceTableName().stringValue(),
            configuration.getSqlQuery().stringValue(),
            configuration.getTargetTableName().stringValue())).collect(Collectors.joining(" ")));
  }

  private ReadableTable buildConfigurationTable() {
    // Column order here must match the indices 0 to 3 that the import constructor reads.
    ReadableTableDefinition tableDefinition = ReadableTableDefinition.valueOf(
        ReadableColumnDefinition.valueOf(Name.TYPE, ID.valueOf("SourceTableName"), Name.valueOf("SourceTableName"),
            false, ColumnDefinition.Hint.NONE),
        ReadableColumnDefinition.valueOf(Name.TYPE, ID.valueOf("TargetTableName"), Name.valueOf("TargetTableName"),
            false, ColumnDefinition.Hint.NONE),
        ReadableColumnDefinition.valueOf(VarChar.TYPE, ID.valueOf("SQLQuery"), Name.valueOf("SQLQuery"),
            false, ColumnDefinition.Hint.NONE),
        ReadableColumnDefinition.valueOf(Bool.TYPE, ID.valueOf("DeleteTable"), Name.valueOf("DeleteTable"),
            false, ColumnDefinition.Hint.NONE));
    List<ReadableRow> configurationRows = new ArrayList<>(copyConfigurations.size());
    for (CopyTableConfiguration tableConfiguration : copyConfigurations) {
      // One row per entry, in list order, so a round trip through export and import keeps the copy
      // order.
      configurationRows.add(ReadableRow.valueOf(IList.of(
          tableConfiguration.getSourceTableName(),
          tableConfiguration.getTargetTableName(),
          tableConfiguration.getSqlQuery(),
          tableConfiguration.getDeleteTable())));
    }
    return ReadableTable.valueOf(tableDefinition, configurationRows.toArray(new ReadableRow[configurationRows.size()]));
  }

  private static class CopyTableListOperation extends AbstractListPropertyChangeOperation<JDBCCopyTableNode, CopyTableConfiguration> {
    @Override
    protected List<CopyTableConfiguration> getList(IDEContext context, JDBCCopyTableNode node) {
      // Returns the node's own list rather than a copy, so the operation's changes go straight
      // into copyConfigurations.
      return node.copyConfigurations;
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_TABLE_COPY_CONFIGURATION_LIST;
    }
  }
}
