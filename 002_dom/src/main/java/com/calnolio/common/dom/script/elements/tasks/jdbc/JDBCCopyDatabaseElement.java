/*
 * Copies every table of the source JDBC database to the target connection as one task. At run time
 * it opens both connections, switches target auto-commit off if it was on, and lists the source
 * tables for the configured catalog and schema. It builds one CopyTableConfiguration per table
 * with the default query and runs the inherited copyTable on each, passing metadata that carries
 * primary-key flags. Validation also forbids the same connection as source and target, and checked
 * exceptions reach the caller as script exceptions, with a user abort mapped to the aborted
 * variant.
 */
package com.calnolio.common.dom.script.elements.tasks.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.sections.tasks.jdbc.JDBCCopyDatabaseElementDPSection;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class JDBCCopyDatabaseElement extends AbstractJDBCCopyElement {

  /**
   * Created on first request and reused afterwards.
   */
  private DOMEditController editController;

  public JDBCCopyDatabaseElement() {
  }

  public JDBCCopyDatabaseElement(DOMImportExportHandler importExportHandler, LNElement element) {
    super(importExportHandler, element);
  }

  @NotNull
  @Override
  public Data getTypeName() {
    return UIText.DE("SQL-Datenbank kopieren");
  }

  @Override
  public void validateNode(List<Data> errors) {
    super.validateNode(errors);

    // Checked only when a source is set; if both are missing, the inherited messages already cover
    // it.
    if (getConnectionElement() != null && Util.equals(getConnectionElement(), getTargetConnectionElement())) {
      errors.add(UIText.DE("Quell- und Ziel-Verbindung dürfen nicht übereinstimmen!"));
    }
  }

  @Override
  public DOMEditController getEditController() {
    if (editController == null) {
      editController = new JDBCCopyEditController<>(this);
    }
    return editController;
  }

  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel sectionModel, boolean tabbed,
      DOMGUIController.Mode uiMode, DOMGUIController.Options... variableArguments) {
    return new JDBCCopyDatabaseElementDPSection(context, sectionModel, uiMode, variableArguments);
  }

  @Override
  protected DOMVersion doGetLeastAvailableElementVersion() {
    return DOMVersion.V8_0;
  }

  @Override
  protected Symbol doGetSymbol() {
    return Symbol.DATABASE_YELLOW_COPY;
  }

  @Override
  protected Task doCreateTask(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
    // The task is named after this element's toString.
    return new Task(processLogger, toString()) {
      @Override
      public void doExecute(ScriptExecutionContext context) throws ScriptExecutionException {

        try {
          JDBCConnectionElement sourceConnectionElement = getConnectionElement();
          // Both connections are opened by element ID and cast to JDBCConnection.
          JDBCConnection sourceConnection = (JDBCConnection) context.openConnection(this, sourceConnectionElement.getElementID());
          JDBCConnection targetConnection = (JDBCConnection) context.openConnection(this, getTargetConnectionElement().getElementID());

          // The original auto-commit state is remembered so it can be restored; the commits inside
          // copyTable mark transaction boundaries only while auto-commit is off.
          boolean targetAutocommit = targetConnection.isAutoCommit();
          if (targetAutocommit) {
            targetConnection.setAutoCommit(false);
          }

          // Kopieroperationen
          List<CopyTableConfiguration> copyTableConfigurations = new ArrayList<>();

          // One row, shaped by the table-listing metadata, is refilled for each listed table.
          MutableInputDataRow inputDataRow = new MutableInputDataRow(JDBCConstants.META_DATA_TABLES);

          JDBCDatabaseConfig jdbcDatabaseConfig = JDBCSupport.getJdbcDatabaseConfig(context.getDataProvider(), sourceConnectionElement);
          JDBCResultSet tablesResultSet = sourceConnection.getTablesAsResultSet(jdbcDatabaseConfig.getCatalogName(), jdbcDatabaseConfig.getSchemaName());
          // Requires the TABLE_NAME column read in the loop; TABLE_SCHEM is read as well but not
          // checked here.
          tablesResultSet.getDataRowMetaData().ensureColumnsAvailable(new String[]{"TABLE_NAME"});

          while (tablesResultSet.next()) {

            tablesResultSet.fillDataRow(inputDataRow);
            // The schema only shapes the default query, since the configuration keeps just the
            // table name, uses it as the target name and sets deleteTable, so existing target
            // tables are dropped and recreated.
            TableSchemaContainer tableSchemaContainer = new TableSchemaContainer(inputDataRow.getString("TABLE_NAME"), inputDataRow.getString("TABLE_SCHEM"));
            copyTableConfigurations.add(new CopyTableConfiguration(tableSchemaContainer.getTableName(), sourceConnection.getDefaultQueryStringForTable(tableSchemaContainer)));
          }

          tablesResultSet.close();

          // Kopiere alle Tabellen der Quelldatenbank
          // If a table fails, its rows since the last commit are rolled back and auto-commit is
          // restored before the failure is passed on.
          try {
            for (CopyTableConfiguration copyTableConfiguration : copyTableConfigurations) {
              // Passing key-flagged metadata makes copyTable use it rather than the result-set
              // metadata, so created tables declare primary keys; copyPrimaryKey stays false, so
              // the stored default query is what runs.
              DataRowMetaData metaData = getDataRowMetaData(sourceConnection, jdbcDatabaseConfig, copyTableConfiguration.getSourceTableName());
              copyTable(this, context, sourceConnection, targetConnection, copyTableConfiguration, metaData);
            }
          } catch (SQLException | UserAbortedException | ScriptExecutionException e) {
            // Rows committed by earlier batches or earlier tables stay in the target; if
            // auto-commit was off to begin with, nothing is rolled back or restored here.
            if (targetAutocommit) {
              targetConnection.rollback();
              targetConnection.setAutoCommit(true);
            }
            throw e;
          }

          // Auto-commit is restored when all tables were copied.
          if (targetAutocommit) {
            targetConnection.setAutoCommit(true);
          }
        } catch (IOException e) {
          throw new ScriptExecutionException(e);
        } catch (SQLException e) {
          throw new ScriptExecutionException(e);
        } catch (UserAbortedException e) {
          throw new ScriptExecutionAbortedException(e);
        }
      }
    };
  }
}
