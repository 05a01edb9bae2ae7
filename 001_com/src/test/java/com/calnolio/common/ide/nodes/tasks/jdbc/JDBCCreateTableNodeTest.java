/*
 * Checks JDBC task nodes against in-memory H2 databases. A create table task replaces an existing
 * KUNDE with the configured columns, checked through the database metadata. Switching a create
 * task's global column format on and off leaves the format's columns in the node. For both copy
 * kinds, numbersAfterFailedCopy builds a source and a target database, makes the copy fail on a
 * duplicate key, and then runs a plain insert over the target connection. The target's contents
 * show what the failed copy left behind.
 */
package com.calnolio.common.ide.nodes.tasks.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.io.DefaultIDEExecutionContext;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.ConnectionNodeContainer;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelTableNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Data models in a database: the create table task makes the table with the configured columns, replacing a table of
 * that name; a copy task that fails on a table takes back that table's rows and leaves the target committing.
 */
class JDBCCreateTableNodeTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the database alive between the setup connection, the task run and
	 * the metadata read.
	 */
	private static final String URL = "jdbc:h2:mem:createtable;DB_CLOSE_DELAY=-1";

	@TempDir
	Path dir;

	@Test
	void createsTheTableWithItsColumnsReplacingTheOldOne() throws Exception {
		// Creates KUNDE with a single ALT column beforehand, so the task has a table to replace.
		try (Connection db = DriverManager.getConnection(URL, "sa", "")) {
			db.createStatement().execute("CREATE TABLE KUNDE (ALT INT)");
		}
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		IDEFieldNode field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Datenbank");
		JDBCConnectionNode connection = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Verbindung");
		ide.set(connection, ConnectionNode.PROPERTY_CONNECTION_CONFIG, field);
		JDBCCreateTableNode create = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CREATE_TABLE_NODE, "Kundentabelle");
		ide.set(create, ConnectionNodeContainer.PROPERTY_CONNECTION_NODE_REF, connection);
		ide.set(create, JDBCCreateTableNode.PROPERTY_TABLE_NAME, Text.valueOf("KUNDE"));
		// Delete if exists lets the task drop the existing KUNDE before making the new one.
		ide.set(create, JDBCCreateTableNode.PROPERTY_DELETE_IF_EXISTS, Bool.TRUE);
		ide.set(create, JDBCCreateTableNode.PROPERTY_COLUMN_CONFIGURATION, new ColumnMetaData(
				new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)),
				new ColumnConfiguration(Name.valueOf("ALTER"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE))));

		IDEDashboardDataProvider data = IDEDashboardDataProvider.createForIDEActions(ide.ctx);
		data.setValue(field.createDashboardDataKey(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", URL, "sa", "")));
		DefaultIDEExecutionContext context = ide.executionContext(null, data);
		context.getTaskExecutionEngine().executeTask(create.createTask(context, ProcessLogger.EMPTY, context.getProjectClassLoader()));
		// Context and project are closed before the check, which reads over a new connection.
		context.shutdown();
		ide.close();

		List<String> columns = new ArrayList<>();
		try (Connection db = DriverManager.getConnection(URL, "sa", "");
				ResultSet rs = db.getMetaData().getColumns(null, null, "KUNDE", null)) {
			while (rs.next()) {
				columns.add(rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME"));
			}
		}
		// The text column appears as CHARACTER VARYING and the 32-bit integer as INTEGER, in
		// declared order. The old ALT column is gone.
		assertEquals(List.of("NAME CHARACTER VARYING", "ALTER INTEGER"), columns);
	}

	@Test
	void switchingTheGlobalFormatOffKeepsTheCopiedColumns() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		JDBCDataModelNode model = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_NODE, "Datenmodell");
		// The format table holds one NAME column, so a copy of its columns counts 1.
		JDBCDataModelTableNode format = ide.create(model, IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_TABLE_NODE, "KUNDE");
		ide.set(format, JDBCDataModelTableNode.COLUMN_METADATA, new ColumnMetaData(
				new ColumnConfiguration(Name.valueOf("NAME"), StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
		JDBCCreateTableNode create = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CREATE_TABLE_NODE, "Kundentabelle");
		// The format is switched on, pointed at the table, then switched off again. Only the state
		// after switching off is checked.
		ide.set(create, JDBCCreateTableNode.PROPERTY_USE_GLOBAL_FORMAT, Bool.TRUE);
		ide.set(create, JDBCCreateTableNode.PROPERTY_GLOBAL_COLUMN_FORMAT, format);
		ide.set(create, JDBCCreateTableNode.PROPERTY_USE_GLOBAL_FORMAT, Bool.FALSE);
		ide.close();

		assertEquals(1, create.getColumnMetaData().getColumnCount(), "the copied columns stay to be edited locally");
	}

	/** A database copy that fails on a row leaves none of that table's rows pending and the target committing again. */
	@Test
	void failedDatabaseCopyRollsBackAndRestoresAutoCommit() throws Exception {
		// A database copy needs nothing beyond its two connections, so the configure step does
		// nothing.
		assertEquals(List.of(2, 3), numbersAfterFailedCopy("datenbank", IDENodeMetaInfo.NODE_ID_COPY_DATABASE_NODE, (ide, copy) -> { }));
	}

	/** So does a table copy. */
	@Test
	void failedTableCopyRollsBackAndRestoresAutoCommit() throws Exception {
		// A table copy gets one configuration row, at index 0, that copies KUNDE using SELECT *
		// FROM KUNDE.
		assertEquals(List.of(2, 3), numbersAfterFailedCopy("tabelle", IDENodeMetaInfo.NODE_ID_COPY_TABLES_NODE, (ide, copy) ->
				ide.ctx.getActionHandler().executeAction(ide.ctx, new AddComplexListRowAction<>(copy, JDBCCopyTableNode.PROPERTY_TABLE_COPY_CONFIGURATION_LIST,
						new CopyTableConfiguration(Name.valueOf("KUNDE"), VarChar.valueOf("SELECT * FROM KUNDE")), 0))));
	}

	/**
	 * @return the numbers in the target's KUNDE after a copy of the kind from a KUNDE with 1 and 2 into one that has 2
	 *         already, which fails on 2, and a statement that then inserts 3 over the target connection
	 */
	private List<Integer> numbersAfterFailedCopy(String name, NodeID kind, BiConsumer<IDETestProject, AbstractJDBCCopyNode> configure)
			throws Exception {
		// The name goes into both database URLs, so the two copy tests never share tables.
		String source = "jdbc:h2:mem:quelle" + name + ";DB_CLOSE_DELAY=-1";
		String target = "jdbc:h2:mem:ziel" + name + ";DB_CLOSE_DELAY=-1";
		try (Connection db = DriverManager.getConnection(source, "sa", "")) {
			// The primary key makes copying 2 into a target that already has 2 fail.
			db.createStatement().execute("CREATE TABLE KUNDE (NR INT PRIMARY KEY)");
			db.createStatement().execute("INSERT INTO KUNDE VALUES (1), (2)");
		}
		try (Connection db = DriverManager.getConnection(target, "sa", "")) {
			db.createStatement().execute("CREATE TABLE KUNDE (NR INT PRIMARY KEY)");
			db.createStatement().execute("INSERT INTO KUNDE VALUES (2)");
		}
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		IDEFieldNode sourceField = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Quelle");
		IDEFieldNode targetField = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Ziel");
		JDBCConnectionNode sourceConnection = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Quellverbindung");
		ide.set(sourceConnection, ConnectionNode.PROPERTY_CONNECTION_CONFIG, sourceField);
		JDBCConnectionNode targetConnection = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Zielverbindung");
		ide.set(targetConnection, ConnectionNode.PROPERTY_CONNECTION_CONFIG, targetField);
		AbstractJDBCCopyNode copy = ide.create(module, kind, "Kopie");
		ide.set(copy, AbstractJDBCCopyNode.PROPERTY_SOURCE_CONNECTION_NODE, sourceConnection);
		ide.set(copy, AbstractJDBCCopyNode.PROPERTY_TARGET_CONNECTION_NODE, targetConnection);
		// Lets the caller add kind-specific configuration after both connections are set.
		configure.accept(ide, copy);
		// Inserts 3 over the target connection; it runs after the failed copy.
		JDBCExecuteStatementNode insert = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_EXECUTE_STATEMENT_NODE, "Nachtrag");
		ide.set(insert, ConnectionNodeContainer.PROPERTY_CONNECTION_NODE_REF, targetConnection);
		ide.set(insert, JDBCExecuteStatementNode.PROPERTY_STATEMENT, VarChar.valueOf("INSERT INTO KUNDE VALUES (3)"));

		IDEDashboardDataProvider data = IDEDashboardDataProvider.createForIDEActions(ide.ctx);
		data.setValue(sourceField.createDashboardDataKey(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", source, "sa", "")));
		data.setValue(targetField.createDashboardDataKey(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", target, "sa", "")));
		DefaultIDEExecutionContext context = ide.executionContext(null, data);
		// The copy has to throw because of the duplicate 2.
		assertThrows(ScriptExecutionException.class, () -> context.getTaskExecutionEngine()
				.executeTask(copy.createTask(context, ProcessLogger.EMPTY, context.getProjectClassLoader())));
		// Runs on the same context after the failure. Its 3 is only visible to the later read on a
		// new connection if it was committed.
		context.getTaskExecutionEngine().executeTask(insert.createTask(context, ProcessLogger.EMPTY, context.getProjectClassLoader()));
		context.shutdown();
		ide.close();

		// Read after everything is closed. The expected 2 and 3 mean no row of the failed copy
		// remains and the later 3 was committed.
		List<Integer> numbers = new ArrayList<>();
		try (Connection db = DriverManager.getConnection(target, "sa", "");
				ResultSet rs = db.createStatement().executeQuery("SELECT NR FROM KUNDE ORDER BY NR")) {
			while (rs.next()) {
				numbers.add(rs.getInt(1));
			}
		}
		return numbers;
	}
}
