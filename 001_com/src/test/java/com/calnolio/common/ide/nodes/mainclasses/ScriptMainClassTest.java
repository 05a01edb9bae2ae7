/*
 * Builds a module in a test IDE project holding a field, a JDBC connection whose configuration
 * property points at that field, a statement node that creates a table, and a script program whose
 * start task is that statement. It then saves the program to a file and reads it back as an
 * executable, as a client would. The field is bound to an H2 configuration through a dashboard
 * data provider, and the read main class runs headless. The execution context is shut down and the
 * IDE closed before the test opens its own connection to check that the table holds the value 42.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.execution.ExecutableIDEExternalAccessManager;
import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.execution.RuntimeEnvironment;
import com.calnolio.common.ide.execution.configuration.DialogExecutionConfiguration;
import com.calnolio.common.ide.external.IDECommunicationHandler;
import com.calnolio.common.ide.io.DefaultIDEExecutionContext;
import com.calnolio.common.ide.io.IDEProgram;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNodeContainer;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCExecuteStatementNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;


import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.text.VarChar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A script program saved by the IDE runs in the client: its start task executes a statement over the project's JDBC
 * connection.
 */
class ScriptMainClassTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named H2 in-memory database alive after its last connection
	 * closes, so the table the program creates is still there when the check at the end connects
	 * again.
	 */
	private static final String URL = "jdbc:h2:mem:scriptmainclass;DB_CLOSE_DELAY=-1";

	@TempDir
	Path dir;

	@Test
	void savedProgramRunsItsStartTaskOverTheConnection() throws Exception {
		// Any path resolved against the home directory now lands in the per-test temporary
		// directory instead of the real home.
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		IDEFieldNode field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Datenbank");
		JDBCConnectionNode connection = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Verbindung");
		// The connection refers to the field node rather than holding a configuration, so the
		// actual JDBC settings come only from the dashboard data supplied at run time.
		ide.set(connection, ConnectionNode.PROPERTY_CONNECTION_CONFIG, field);
		JDBCExecuteStatementNode statement = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_EXECUTE_STATEMENT_NODE, "Anlegen");
		ide.set(statement, ConnectionNodeContainer.PROPERTY_CONNECTION_NODE_REF, connection);
		// The selected constant 42 is the value the final assertion reads back from ERGEBNIS.
		ide.set(statement, JDBCExecuteStatementNode.PROPERTY_STATEMENT, VarChar.valueOf("CREATE TABLE ERGEBNIS AS SELECT 42 AS WERT"));
		ScriptMainClass program = ide.create(module, IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS, "Programm");
		ide.set(program, ScriptMainClass.PROPERTY_START_TASK, statement);

		File file = dir.resolve("programm.ide").toFile();
		// Stores the whole tree together with the program's UUID as the main class, and the
		// returned flag must be true for the file to be read later.
		assertTrue(IDESerializationUtil.writeIDEProgramToFile(file, ProcessLogger.EMPTY, (IDERootNode) ide.root(), program.getUUID(), Int32.valueOf(0)));

		// the client: reads the program and runs its main class
		IDEDashboardDataProvider data = IDEDashboardDataProvider.createForIDEActions(ide.ctx);
		// Gives the field the same URL and credentials the final check uses, so the statement runs
		// against the database the test later queries.
		data.setValue(field.createDashboardDataKey(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", URL, "sa", "")));
		IDEProgram read = IDESerializationUtil.readExecutable(file);
		ProjectNode root = read.getProjectNode();
		// The main class is looked up by the id stored in the file header, inside the tree that
		// was read back, not in the design-time project.
		ScriptMainClass start = (ScriptMainClass) NodeResolver.findNodeInTree(root, read.getFileHeader().getMainClassID());
		// Headless dashboard and form handlers and an empty environment configuration let the run
		// proceed without any window.
		RuntimeEnvironment environment = new RuntimeEnvironment(new ExecutableIDEExternalAccessManager(EnvironmentConfiguration.EMPTY),
				IDECommunicationHandler.NO_COMMUNICATION_HANDLER, new DialogExecutionConfiguration(), data,
				DashboardHandler.HEAD_LESS, FormPanelHandler.HEAD_LESS, ProcessLogger.EMPTY, false);
		DefaultIDEExecutionContext context = new DefaultIDEExecutionContext(environment, start, root);
		start.run(context, ProcessLogger.EMPTY, context.getExternalAccessManager().getNodeResolver());
		// Shutdown comes after the run and before the check, so the statement's work is finished
		// when the table is queried.
		context.shutdown();
		ide.close();

		// A separate connection with the same URL sees the table only because the in-memory
		// database was kept open.
		try (Connection db = DriverManager.getConnection(URL, "sa", ""); ResultSet rs = db.createStatement().executeQuery("SELECT WERT FROM ERGEBNIS")) {
			assertTrue(rs.next());
			assertEquals(42, rs.getInt(1));
		}
	}
}
