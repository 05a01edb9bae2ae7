package com.calnolio.summa.client.sections.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.editor.ComponentDataProvider;
import com.calnolio.common.ide.editor.DataKey;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.execution.IDEProcessManager;
import com.calnolio.common.ide.execution.configuration.CreateExecutionConfigurationAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.ConnectionNodeContainer;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.java.AbstractJavaMethodNode;
import com.calnolio.common.ide.nodes.java.JavaTaskNode;
import com.calnolio.common.ide.nodes.mainclasses.ScriptMainClass;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.tasks.jdbc.JDBCExecuteStatementNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.perspective.IDEDetailPanel;
import com.calnolio.common.ide.perspective.console.DebugMainClassAction;
import com.calnolio.common.ide.perspective.console.IDEConsolePerspective;
import com.calnolio.common.ide.perspective.console.ResumeDebugAction;
import com.calnolio.common.ide.perspective.console.RunCurrentTaskAction;
import com.calnolio.common.ide.perspective.console.RunMainClassAction;
import com.calnolio.common.ide.sections.java.SourceCodeTab;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.LNTextArea;

import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.text.IdentifierPath;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_encode.OTPEncryptedString;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Startelement ausführen" and "Startelement debuggen" start the client (module summa_client, on the IDE's module path)
 * in a JVM of its own, which runs the program: its start task writes a row over an H2 connection; "Aufgabe ausführen"
 * runs the task in the client's program execution dialog; in debug mode the IDE attaches to the started JVM, which
 * stops at the breakpoint set in a Java task's source code and runs to its end on "resume".
 */
class IDEClientStartTest {

	@TempDir
	Path dir;

	@Test
	void startElementRunsInTheClient() throws Exception {
		IDETestProject ide = start();
		SwingUtilities.invokeAndWait(() -> {
			JDBCExecuteStatementNode statement = writingStatement(ide);
			startProgram(ide, statement.getParent(), statement, RunMainClassAction.ACTION_KEY);
		});
		waitForClient().onExit().get(1, TimeUnit.MINUTES);
		ide.close();
		assertRowWritten();
	}

	/**
	 * "Aufgabe ausführen" opens the program execution dialog in the client (it takes the focus): its "Starten" runs
	 * the task, whose log shows in the IDE's console; closing the dialog (Escape) ends the client.
	 */
	@Test
	void taskRunsInTheClientsProgramExecutionDialog() throws Exception {
		IDETestProject ide = start();
		SwingUtilities.invokeAndWait(() -> {
			ide.panel.propCurrentNode().set(writingStatement(ide));
			savedPassword(ide);
			run(ide, RunCurrentTaskAction.ACTION_KEY);
		});
		ProcessHandle client = waitForClient();
		waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() == null, "the client's dialog has the focus");
		Robot robot = new Robot();
		robot.delay(500);
		press(robot, KeyEvent.VK_SPACE);
		waitFor(() -> console(ide).contains("[INFO.IDE_Program]"), "the task's log in the console");
		press(robot, KeyEvent.VK_ESCAPE);
		client.onExit().get(1, TimeUnit.MINUTES);
		assertTrue(console(ide).contains("INSERT INTO ERGEBNIS VALUES(42)"), console(ide));
		ide.close();
		assertRowWritten();
	}

	@Test
	void debuggedStartElementStopsAtTheBreakpointAndRunsOnAfterResume() throws Exception {
		IDETestProject ide = start();
		JavaTaskNode[] task = new JavaTaskNode[1];
		SwingUtilities.invokeAndWait(() -> {
			((ProjectNode) ide.root()).setPackagePrefix(ide.ctx, IdentifierPath.TYPE.convert(Text.valueOf("de.test")));
			ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
			task[0] = ide.create(module, IDENodeMetaInfo.NODE_ID_JAVA_TASK_NODE, "Rechnen");
			IDENode method = task[0].childrenStream().filter(AbstractJavaMethodNode.class::isInstance).findFirst().orElseThrow();
			ide.set(method, AbstractJavaMethodNode.PROPERTY_BODY, VarChar.valueOf("int summe = 0;\nfor (int i = 1; i <= 3; i++) {\n\tsumme += i;\n}"));
			ide.panel.propCurrentNode().set(task[0]);
		});
		// at once after opening the task: the breakpoint on "summe += i;" in its "Quellcode" tab (what Ctrl+F8 does there)
		SwingUtilities.invokeAndWait(() -> {
			IDEDetailPanel details = IDETestStart.all(ide.panel, IDEDetailPanel.class).stream().filter(p -> p.getIDENode() == task[0]).findFirst().orElseThrow();
			Editor editor = IDETestStart.find(details.getCurrentTabs().stream().filter(SourceCodeTab.class::isInstance).findFirst().orElseThrow().getPanel(), Editor.class);
			editor.setCaretPosition(editor.getText().indexOf("summe += i"));
			ComponentDataProvider.getData(editor, DataKey.BREAKPOINT_SUPPORT).toggleBreakpoint();
		});
		// started after the tab's editor has saved (3 s after opening)
		Thread.sleep(4000);
		SwingUtilities.invokeAndWait(() -> startProgram(ide, task[0].getParent(), task[0], DebugMainClassAction.ACTION_KEY));
		ProcessHandle client = waitForClient();
		IDEProcessManager processes = ide.ctx.getProcessManager();
		long end = System.currentTimeMillis() + 60_000;
		while (!isSuspended(processes) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(isSuspended(processes) && client.isAlive(), "stopped at the breakpoint");
		// resumed at each stop (the loop passes the line three times) until the program has ended
		while (client.isAlive() && System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(() -> run(ide, ResumeDebugAction.ACTION_KEY));
			Thread.sleep(100);
		}
		client.onExit().get(1, TimeUnit.MINUTES);
		ide.close();
	}

	private static boolean isSuspended(IDEProcessManager processes) {
		Object source = processes.getAvailableDebugSources().getSelectedItem();
		return source != null && processes.getVmIsSuspended(((IDEProcessManager.ConsoleEntry) source).getConsoleID()).isTrue();
	}

	/** A statement task that writes a row over an H2 connection (module "Modul"). */
	private JDBCExecuteStatementNode writingStatement(IDETestProject ide) {
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		IDEFieldNode field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Datenbank");
		ide.set(field, IDEFieldNode.PROPERTY_VALUE, JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", url(), "sa", "")));
		JDBCConnectionNode connection = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_CONNECTION_NODE, "Verbindung");
		ide.set(connection, ConnectionNode.PROPERTY_CONNECTION_CONFIG, field);
		JDBCExecuteStatementNode statement = ide.create(module, IDENodeMetaInfo.NODE_ID_JDBC_EXECUTE_STATEMENT_NODE, "Schreiben");
		ide.set(statement, ConnectionNodeContainer.PROPERTY_CONNECTION_NODE_REF, connection);
		ide.set(statement, JDBCExecuteStatementNode.PROPERTY_STATEMENT,
				VarChar.valueOf("CREATE TABLE ERGEBNIS(WERT INT); INSERT INTO ERGEBNIS VALUES(42)"));
		return statement;
	}

	private String url() {
		return "jdbc:h2:" + dir.resolve("daten");
	}

	private void assertRowWritten() throws Exception {
		try (Connection db = DriverManager.getConnection(url(), "sa", ""); ResultSet rs = db.createStatement().executeQuery("SELECT WERT FROM ERGEBNIS")) {
			assertTrue(rs.next());
			assertEquals(42, rs.getInt(1));
		}
	}

	/** The text of the IDE's console. */
	private static String console(IDETestProject ide) throws Exception {
		StringBuilder text = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> IDETestStart.all(IDETestStart.perspective(ide.panel, IDEConsolePerspective.class).getComponent(), LNTextArea.class)
				.forEach(area -> text.append(area.getText())));
		return text.toString();
	}

	private static void waitFor(Callable<Boolean> condition, String what) throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(condition.call(), what);
	}

	private static void press(Robot robot, int key) {
		robot.keyPress(key);
		robot.keyRelease(key);
	}

	private IDETestProject start() throws Exception {
		System.setProperty("user.home", dir.toString());
		System.setProperty("jdk.module.path", Path.of("target/classes").toAbsolutePath().toString());
		return IDETestProject.start();
	}

	/** A program that runs the task; its run configuration created and the action started. */
	private static void startProgram(IDETestProject ide, AbstractIDENode module, IDENode task, String action) {
		ScriptMainClass program = ide.create(module, IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS, "Programm");
		ide.set(program, ScriptMainClass.PROPERTY_START_TASK, task);
		savedPassword(ide);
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
	}

	/** The password was saved in an earlier session: no credentials dialog. */
	private static void savedPassword(IDETestProject ide) {
		ide.ctx.getCredentialsManager().setEncryptedPassword(new OTPEncryptedString("geheim"));
		ide.ctx.getCredentialsManager().setSavePassword(true);
	}

	private static void run(IDETestProject ide, String action) {
		ide.ctx.getAcceleratorManager().getActionListener(action).actionPerformed(new ActionEvent(ide.panel, ActionEvent.ACTION_PERFORMED, action));
	}

	/** @return the client that the IDE started (waited for at most a minute); ended when the test JVM ends */
	private static ProcessHandle waitForClient() throws Exception {
		long end = System.currentTimeMillis() + 60_000;
		ProcessHandle client = null;
		while (client == null && System.currentTimeMillis() < end) {
			client = ProcessHandle.current().children().findFirst().orElse(null);
			Thread.sleep(20);
		}
		assertTrue(client != null, "client started");
		ProcessHandle started = client;
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		return started;
	}
}
