/*
 * Deploys a JDBC data model to a database. It collects the model's tables and relations from its
 * tree and opens the connection through the execution context. It then runs, in order, the
 * optional drop phase, table creation with indices, and the foreign keys. Relations are added only
 * after every table has been created, so each key can refer to tables made in the same run. The
 * work is committed at the end when the connection does not auto-commit.
 */
package com.calnolio.common.dom.script.elements.tasks.jdbc;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCTableRelationElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

/**
 * Creates the tables of a JDBC data model in the database of a connection: each table with its
 * columns and indices, then the relations between the tables as foreign keys. With "delete if
 * exists", tables of the model that are already there are dropped first (their foreign keys of
 * the model before them).
 */
public class JdbcSchemaDeployTask extends Task {

	/**
	 * Null while no model is chosen, in which case doExecute fails with a message before touching
	 * the database.
	 */
	@Nullable
	private final JDBCDataModelElement dataModel;
	@Nullable
	private final JDBCConnectionElement connectionElement;
	/**
	 * When true, model tables that already exist are dropped before the tables are created.
	 */
	private final boolean deleteIfExists;

	public JdbcSchemaDeployTask(ProcessLogger processLogger, @Nullable JDBCDataModelElement dataModel, @Nullable JDBCConnectionElement connectionElement,
	        String label, boolean deleteIfExists) {
		super(processLogger, label);
		this.dataModel = dataModel;
		this.connectionElement = connectionElement;
		this.deleteIfExists = deleteIfExists;
	}

	@Override
	protected void doExecute(ScriptExecutionContext context) throws ScriptExecutionException {
		if (dataModel == null) {
			throw new ScriptExecutionException(UIText.DE("Bitte wählen Sie ein Datenmodell!"));
		}
		if (connectionElement == null) {
			throw new ScriptExecutionException(UIText.DE("Bitte prüfen Sie die Verbindungsinformation!"));
		}
		// Both lists keep the order of the model's tree, and the tables are created in that order.
		List<JDBCDataModelTableElement> tables = IteratorUtil.buildList(
		        new IteratorUtil.ClassFilterIterator<>(dataModel.getTreeIterator(), JDBCDataModelTableElement.class));
		List<JDBCTableRelationElement> relations = IteratorUtil.buildList(
		        new IteratorUtil.ClassFilterIterator<>(dataModel.getTreeIterator(), JDBCTableRelationElement.class));
		try {
			// The cast assumes that the connection element opens a JDBC connection.
			JDBCConnection connection = (JDBCConnection) context.openConnection(this, connectionElement.getElementID());
			JDBCDatabaseConfig config = connection.getConfig();

			if (deleteIfExists) {
				// The model's foreign keys go first, so the tables they join can be dropped.
				for (JDBCTableRelationElement relation : relations) {
					JDBCTableRelationElement.JDBCTableRelationship relationship = relation.getTableRelationship();
					// A relation's key is removed from its child table only when that table
					// exists, and the relation's name is used as the key name. Existence is
					// checked with the plain table name, while the removal gets the
					// schema-qualified, quoted name.
					if (relationship.getChildTable() != null && connection.tableExists(relationship.getChildTable().toString())) {
						try {
							connection.removeForeignKey(this, quote(config, relationship.getChildTable().toString()),
							        JDBCConstants.quoteIdentifier(relation.toString()));
						} catch (SQLException e) {
							// the table exists, but without this key
							logDebug((Data) Text.safeValueOf(e.getMessage()));
						}
					}
				}
				// Tables are dropped in tree order, after the model's keys are gone.
				for (JDBCDataModelTableElement table : tables) {
					if (connection.tableExists(table.toString())) {
						connection.dropTable(this, table.toString());
					}
				}
			}

			for (JDBCDataModelTableElement table : tables) {
				connection.createTable(this, table.toString(), table.getDataColumns());
				table.createTableIndices(this, connection, table.toString());
				logInfo(UIText.textDE("Tabelle '%1' angelegt").param("%1", Text.safeValueOf(table.toString())).build());
			}

			// Each relation becomes one ALTER TABLE statement built for the connection's
			// configuration.
			for (JDBCTableRelationElement relation : relations) {
				connection.executeStatement(this, relation.getTableRelationship().createAlterTableConstraintStatement(config));
			}
			// With auto-commit each statement is already committed. Otherwise this commit is what
			// keeps the created tables and keys.
			if (!connection.isAutoCommit()) {
				connection.commit();
			}
		} catch (IOException | SQLException e) {
			throw new ScriptExecutionException(e);
		} catch (UserAbortedException e) {
			// A user abort ends the task as aborted rather than as failed.
			throw new ScriptExecutionAbortedException(e);
		}
	}

	/**
	 * Qualifies the table with the configured schema when one is set. Schema "app" with table "T"
	 * gives quoted "app", a dot, then quoted "T". Without a schema only the quoted table name is
	 * returned.
	 */
	private static String quote(JDBCDatabaseConfig config, String tableName) {
		String quoted = JDBCConstants.quoteIdentifier(tableName);
		return StringUtil.isEmpty(config.getSchemaName()) ? quoted : JDBCConstants.quoteIdentifier(config.getSchemaName()) + '.' + quoted;
	}
}
