/*
 * Builds task groups in a project and checks them against an in-memory H2 database. The first test
 * creates four JDBC statement tasks as children of one group, all on one connection node whose
 * settings come from a field bound at run time through dashboard data. It runs the group twice and
 * checks, through a plain JDBC read, which inserts landed. The second test nests one group in
 * another, makes the inner one reference the outer, and polls until the outer group's validation
 * reports the cycle.
 */
package com.calnolio.common.ide.nodes.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.action.ActivateAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.io.DefaultIDEExecutionContext;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.ConnectionNodeContainer;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCExecuteStatementNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.VarChar;
import ln.source.api.ErrorHandling;
import ln.source.api.ScriptExecutionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A task group runs its tasks in order: deactivated ones are left out, a failing one goes on or stops the group as its
 * error handling says.
 */
class TaskGroupTaskTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps this in-memory database alive between connections, so both runs and
	 * the numbers read see the same PROTOKOLL table.
	 */
	private static final String URL = "jdbc:h2:mem:taskgroup;DB_CLOSE_DELAY=-1";

	@TempDir
	Path dir;

	@Test
	void runsItsTasksInOrderAsTheirActivationAndErrorHandlingSay() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		IDEFieldNode field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Datenbank");
		JDBCConnectionNode connection = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Verbindung");
		ide.set(connection, ConnectionNode.PROPERTY_CONNECTION_CONFIG, field);
		TaskGroupNode group = ide.create(module, IDENodeMetaInfo.NODE_ID_TASK_GROUP_NODE, "Ablauf");
		// Creation order is run order: create the table, insert 1 (switched off below), insert
		// into the missing table FEHLT (fails), insert 3.
		statement(ide, group, connection, "Anlegen", "CREATE TABLE PROTOKOLL (NR INT)");
		JDBCExecuteStatementNode skipped = statement(ide, group, connection, "Aus", "INSERT INTO PROTOKOLL VALUES (1)");
		// The false flag deactivates this task, so its 1 never reaches the table.
		ide.ctx.getActionHandler().executeAction(ide.ctx, new ActivateAction(List.of(skipped), false));
		JDBCExecuteStatementNode failing = statement(ide, group, connection, "Fehler", "INSERT INTO FEHLT VALUES (2)");
		// Log warning lets the group go on after the missing-table failure, so the last task still
		// inserts its 3.
		ide.set(failing, TaskConfiguration.PROPERTY_ERROR_HANDLING, ErrorHandling.LOG_WARNING);
		statement(ide, group, connection, "Weiter", "INSERT INTO PROTOKOLL VALUES (3)");

		IDEDashboardDataProvider data = IDEDashboardDataProvider.createForIDEActions(ide.ctx);
		data.setValue(field.createDashboardDataKey(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", URL, "sa", "")));
		DefaultIDEExecutionContext context = ide.executionContext(null, data);
		context.getTaskExecutionEngine().executeTask(group.createTask(context, ProcessLogger.EMPTY, context.getProjectClassLoader()));
		// Only 3 is present: the 1 was skipped and the failing insert wrote nothing.
		assertEquals(List.of(3), numbers());

		// raising the error stops the group before its last task
		ide.set(failing, TaskConfiguration.PROPERTY_ERROR_HANDLING, ErrorHandling.RAISE_ERROR);
		// The same group runs again in the same context and now throws ScriptExecutionException.
		assertThrows(ScriptExecutionException.class, () -> context.getTaskExecutionEngine()
				.executeTask(group.createTask(context, ProcessLogger.EMPTY, context.getProjectClassLoader())));
		context.shutdown();
		ide.close();
		// Still a single 3 after the second run, so that run added no further row through the last
		// task.
		assertEquals(List.of(3), numbers());
	}

	/** A group that, through another group, runs itself is invalid. */
	@Test
	void groupThatRunsItselfIsInvalid() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		TaskGroupNode outer = ide.create(module, IDENodeMetaInfo.NODE_ID_TASK_GROUP_NODE, "Aussen");
		TaskGroupNode inner = ide.create(outer, IDENodeMetaInfo.NODE_ID_TASK_GROUP_NODE, "Innen");
		ide.set(inner, TaskGroupNode.PROPERTY_MANUAL_ORDER, Bool.TRUE);
		// Adds outer as the first referenced task of inner. Since inner lies within outer, running
		// outer would run inner and then outer again.
		ide.ctx.getActionHandler().executeAction(ide.ctx, new AddComplexListRowAction<>(inner, TaskGroupNode.PROPERTY_REFERENCED_TASKS,
				new NodeReferenceComplexProperty<>(inner, outer, ide.ctx.getExternalAccessManager().getNodeResolver()), 0));
		// The validation result is awaited rather than read at once, polling for up to ten seconds
		// until outer reports ERROR.
		long end = System.currentTimeMillis() + 10_000;
		while (outer.propNodeValidationResult().get().getValidationState() != IDENodeValidationState.ERROR
				&& System.currentTimeMillis() < end) {
			// An empty invokeAndWait returns only after the events queued on the Swing event
			// thread before it have run.
			SwingUtilities.invokeAndWait(() -> { });
			Thread.sleep(20);
		}
		// The cycle message has to be the only ERROR text on the outer group.
		assertEquals(List.of(UIText.DE("Die Aufgabengruppe enthält einen Zirkelbezug!")),
				outer.propNodeValidationResult().get().getValidationMessageTexts(IDENodeValidationState.ERROR));
		ide.close();
	}

	/**
	 * Creates a statement task inside the group on the given connection. Tasks run in the order
	 * this helper is called.
	 */
	private static JDBCExecuteStatementNode statement(IDETestProject ide, TaskGroupNode group, JDBCConnectionNode connection,
			String name, String sql) {
		JDBCExecuteStatementNode statement = ide.create(group, IDENodeMetaInfo.NODE_ID_JDBC_EXECUTE_STATEMENT_NODE, name);
		ide.set(statement, ConnectionNodeContainer.PROPERTY_CONNECTION_NODE_REF, connection);
		ide.set(statement, JDBCExecuteStatementNode.PROPERTY_STATEMENT, VarChar.valueOf(sql));
		return statement;
	}

	/**
	 * Reads PROTOKOLL's numbers in ascending order over a fresh connection.
	 */
	private static List<Integer> numbers() throws Exception {
		List<Integer> numbers = new ArrayList<>();
		try (Connection db = DriverManager.getConnection(URL, "sa", "");
				ResultSet rs = db.createStatement().executeQuery("SELECT NR FROM PROTOKOLL ORDER BY NR")) {
			while (rs.next()) {
				numbers.add(rs.getInt(1));
			}
		}
		return numbers;
	}
}
