package com.calnolio.summa.client.sections.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.ConnectionNodeContainer;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.execution.configuration.CreateExecutionConfigurationAction;
import com.calnolio.common.ide.nodes.mainclasses.ScriptMainClass;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCExecuteStatementNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.perspective.console.DebugMainClassAction;
import com.calnolio.common.ide.perspective.console.RunMainClassAction;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import ln.base_encode.OTPEncryptedString;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.text.VarChar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Startelement ausführen" and "Startelement debuggen" start the client (module summa_client, on the IDE's module path)
 * in a JVM of its own: it runs the program, whose start task writes a row over an H2 connection; in debug mode the IDE
 * attaches to the started JVM (started suspended), which then runs to its end.
 */
class IDEClientStartTest {

	@TempDir
	Path dir;

	@Test
	void startElementRunsInTheClient() throws Exception {
		assertEquals(1, runProgram(RunMainClassAction.ACTION_KEY));
	}

	@Test
	void debuggedStartElementRunsToItsEnd() throws Exception {
		assertEquals(1, runProgram(DebugMainClassAction.ACTION_KEY));
	}

	/** @return the rows the program wrote when started through the action */
	private int runProgram(String action) throws Exception {
		System.setProperty("user.home", dir.toString());
		System.setProperty("jdk.module.path", Path.of("target/classes").toAbsolutePath().toString());
		String url = "jdbc:h2:" + dir.resolve("daten");
		IDETestProject ide = IDETestProject.start();
		SwingUtilities.invokeAndWait(() -> {
			ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
			IDEFieldNode field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Datenbank");
			ide.set(field, IDEFieldNode.PROPERTY_VALUE, JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", url, "sa", "")));
			JDBCConnectionNode connection = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Verbindung");
			ide.set(connection, ConnectionNode.PROPERTY_CONNECTION_CONFIG, field);
			JDBCExecuteStatementNode statement = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_EXECUTE_STATEMENT_NODE, "Schreiben");
			ide.set(statement, ConnectionNodeContainer.PROPERTY_CONNECTION_NODE_REF, connection);
			ide.set(statement, JDBCExecuteStatementNode.PROPERTY_STATEMENT,
					VarChar.valueOf("CREATE TABLE ERGEBNIS(WERT INT); INSERT INTO ERGEBNIS VALUES(42)"));
			ScriptMainClass program = ide.create(module, IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS, "Programm");
			ide.set(program, ScriptMainClass.PROPERTY_START_TASK, statement);
			// the password was saved in an earlier session: no credentials dialog
			ide.ctx.getCredentialsManager().setEncryptedPassword(new OTPEncryptedString("geheim"));
			ide.ctx.getCredentialsManager().setSavePassword(true);
			// "Ausführungskonfiguration anlegen" for the program, its dialog confirmed
			ide.panel.propCurrentNode().set(program);
			Timer confirm = new Timer(100, null);
			confirm.addActionListener(e -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).forEach(w -> {
				confirm.stop();
				((JDialog) w).getRootPane().getDefaultButton().doClick();
			}));
			confirm.start();
			run(ide, CreateExecutionConfigurationAction.ACTION_KEY);
			run(ide, action);
		});
		waitForClient();
		ide.close();
		try (Connection db = DriverManager.getConnection(url, "sa", ""); ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM ERGEBNIS WHERE WERT = 42")) {
			assertTrue(rs.next());
			return rs.getInt(1);
		}
	}

	private static void run(IDETestProject ide, String action) {
		ide.ctx.getAcceleratorManager().getActionListener(action).actionPerformed(new ActionEvent(ide.panel, ActionEvent.ACTION_PERFORMED, action));
	}

	/** Waits (at most a minute) until the client that the IDE started has ended. */
	private static void waitForClient() throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		ProcessHandle client = null;
		while (client == null && System.currentTimeMillis() < end) {
			client = ProcessHandle.current().children().findFirst().orElse(null);
			Thread.sleep(20);
		}
		assertTrue(client != null, "client started");
		try {
			client.onExit().get(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		} finally {
			client.destroy();
		}
	}
}
