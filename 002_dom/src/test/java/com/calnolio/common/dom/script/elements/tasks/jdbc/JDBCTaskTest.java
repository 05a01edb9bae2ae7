/*
 * Checks a script's JDBC tasks against H2 in-memory databases: statement tasks run over a
 * connection, the designer's query test shows rows, and a copy task that fails leaves its target
 * connection usable. Each connection element takes its configuration from an input field. The test
 * sets that field's value either in the data given to the engine or by typing it into the
 * preview's config panel. DB_CLOSE_DELAY=-1 keeps each in-memory database alive after its
 * connections close, so tables created before a run and read after it over new connections are the
 * ones the script used. Tasks are appended under the task root and run in the order they were
 * added.
 */
package com.calnolio.common.dom.script.elements.tasks.jdbc;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.press;
import static com.calnolio.common.dom.base.UserSteps.select;
import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.onEventThread;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.widgets.PreviewPerspective;
import com.calnolio.common.dom.script.ScriptDataProvider;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.tasks.AbstractTaskElement.AbstractTaskElementEditController;
import com.calnolio.common.dom.script.elements.tasks.jdbc.AbstractJDBCCopyElement.CopyTableConfiguration;
import com.calnolio.common.dom.script.elements.tasks.jdbc.AbstractJDBCCopyElement.JDBCCopyEditController;
import com.calnolio.lisa.jdbc.JDBCConfigPanel;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JTable;
import javax.swing.JTextField;

import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.source.api.ErrorHandling;

import org.junit.jupiter.api.Test;

/**
 * SQL statement tasks run in order over the script's JDBC connection (an in-memory database), whose
 * configuration is the value of a connection field.
 */
class JDBCTaskTest {

	/**
	 * Shared by the first two tests; they use different tables, kunde and artikel, so either test
	 * may run first.
	 */
	private static final String URL = "jdbc:h2:mem:jdbctask;DB_CLOSE_DELAY=-1";

	@Test
	void statementsRunOverTheConnection() throws Exception {
		// The script is built and run inside the editor; the database is read only after
		// withEditor returns.
		withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			InputFieldElement config = config(ctx, script.getVariableRootElement());
			JDBCConnectionElement connection = connection(ctx, script, config);
			statement(ctx, script, connection, "Anlegen", "CREATE TABLE kunde (id INT)");
			statement(ctx, script, connection, "Einfügen", "INSERT INTO kunde VALUES (7)");

			ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
			// The task gets the connection's configuration only as the value of the config field:
			// the H2 driver, the URL above, user sa and an empty password.
			data.setValue(config.getElementID(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", URL, "sa", "")));
			// Runs the whole script: "Anlegen" creates kunde, then "Einfügen" inserts 7, in the
			// order they were added.
			ScriptEngine.createScriptDesignerEngine(ctx).executeScript(new StringBufferProcessLogger(), script, data);
			return null;
		});
		// A new connection to the same URL sees the table because the in-memory database outlives
		// the script's connection.
		try (Connection db = DriverManager.getConnection(URL, "sa", ""); ResultSet rows = db.createStatement().executeQuery("SELECT id FROM kunde")) {
			// Only the one row with 7 is expected, so just the first row is read.
			rows.next();
			assertEquals(7, rows.getInt(1));
		}
	}

	/**
	 * "SQL-Abfrage testen" of a statement task queries over the task's connection and shows the rows; the
	 * connection's configuration is entered into its field of a scene as the script designer's preview shows it.
	 */
	@Test
	void queryTestShowsTheRows() throws Exception {
		try (Connection db = DriverManager.getConnection(URL, "sa", "")) {
			// The table is created before the editor opens; the query task reads it over the
			// script's connection.
			db.createStatement().execute("CREATE TABLE artikel AS SELECT 'Tee' AS name");
		}
		DOMMain editor = onEventThread(() -> DOMMain.open(DOMMain.Kind.SCRIPT, null, false));
		DOMExplorerDetailSection section = editor.getSection();
		JDBCExecuteStatementElement task = onEventThread(() -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			// The config field sits in a scene under the UI root rather than among the variables,
			// so the script designer's preview shows a config panel for it.
			InputFieldElement config = config(ctx, add(ctx, script.getRootElementUI(), SceneElement.NEW_NODE_CONFIG, "Eingabe"));
			return statement(ctx, script, connection(ctx, script, config), "Lesen", "SELECT name FROM artikel");
		});
		Container preview = section.getAdditionalPerspective(PreviewPerspective.DETAIL_PERSPECTIVE_KEY).getComponent();
		// The panel appears only once the preview is built, so this polls every 50 ms, up to 100
		// times (about 5 seconds); if it never appears, get(0) below throws.
		for (int i = 0; i < 100 && onEventThread(() -> components(preview, JDBCConfigPanel.class)).isEmpty(); i++) {
			Thread.sleep(50);
		}
		JTable rows = onEventThread(() -> {
			// The panel's first three text fields are taken as driver class, URL and user, in that
			// order; the password is left empty.
			List<JTextField> fields = components(components(preview, JDBCConfigPanel.class).get(0), JTextField.class);
			fields.get(0).setText("org.h2.Driver");
			fields.get(1).setText(URL);
			fields.get(2).setText("sa");
			select(section, task);
			answerDialog("SQL-Abfrage testen", "OK"); // the message that no connection is chosen
			press(section, "SQL-Abfrage testen");
			// Pressing the query test opens a showing dialog titled "SQL-Abfrage"; orElseThrow
			// ends the test if no such dialog is found.
			Container frame = (Container) Arrays.stream(Window.getWindows())
					.filter(window -> window instanceof Dialog && window.isShowing() && "SQL-Abfrage".equals(((Dialog) window).getTitle())).findFirst().orElseThrow();
			// Running the query fills the dialog's first JTable, which is returned and read in a
			// later step.
			press(frame, "SQL-Abfrage ausführen");
			return components(frame, JTable.class).get(0);
		});
		// The rows may arrive after the press returns, so the row count is polled the same way,
		// every 50 ms up to 100 times.
		for (int i = 0; i < 100 && onEventThread(rows::getRowCount) == 0; i++) {
			Thread.sleep(50);
		}
		// Cell (0, 0) is the name column of the only row in artikel.
		assertEquals("Tee", onEventThread(() -> String.valueOf(rows.getValueAt(0, 0))));
		onEventThread(() -> {
			// The change flag is cleared first, then the editor is closed.
			editor.getSection().clearChangeFlag();
			editor.close();
			return null;
		});
	}

	/** A table copy that fails on a row takes back that table's rows and leaves the target committing for the next task. */
	@Test
	void failedTableCopyRollsBackAndRestoresAutoCommit() throws Exception {
		// Prepares the target of numbersAfterCopy("tabelle"): its kunde already holds 2, so
		// copying the source's row 2 breaks the primary key.
		try (Connection db = DriverManager.getConnection("jdbc:h2:mem:tabelleziel;DB_CLOSE_DELAY=-1", "sa", "")) {
			db.createStatement().execute("CREATE TABLE kunde (nr INT PRIMARY KEY)");
			db.createStatement().execute("INSERT INTO kunde VALUES (2)");
		}
		// 2 remains from before; 1 is missing because the failed table's rows were taken back; 3
		// shows that the next task still wrote over the target connection.
		assertEquals(List.of(2, 3), numbersAfterCopy("tabelle", new NewNodeConfiguration<>(JDBCCopyTableElement.class, Text.valueOf("Kopieren"), Symbol.TABLES),
				copy -> {
					// Copies the rows of kunde into KUNDE without deleting the target table first,
					// so the existing 2 collides.
					CopyTableConfiguration table = new CopyTableConfiguration("KUNDE", "SELECT * FROM kunde");
					table.setDeleteTable(false);
					((JDBCCopyTableElement) copy).getTableConfigurationList().add(table);
				}));
	}

	/** So does a database copy that fails on a table, here one that another table of the target refers to. */
	@Test
	void failedDatabaseCopyRestoresAutoCommit() throws Exception {
		// Prepares the target of numbersAfterCopy("datenbank"): kunde holds 2, and auftrag refers
		// to kunde.
		try (Connection db = DriverManager.getConnection("jdbc:h2:mem:datenbankziel;DB_CLOSE_DELAY=-1", "sa", "")) {
			db.createStatement().execute("CREATE TABLE kunde (nr INT PRIMARY KEY)");
			db.createStatement().execute("INSERT INTO kunde VALUES (2)");
			db.createStatement().execute("CREATE TABLE auftrag (kunde INT REFERENCES kunde (nr))");
		}
		// The empty consumer leaves the database copy as it was created.
		assertEquals(List.of(2, 3), numbersAfterCopy("datenbank",
				new NewNodeConfiguration<>(JDBCCopyDatabaseElement.class, Text.valueOf("SQL-Datenbank kopieren"), Symbol.DATABASE_YELLOW_COPY), copy -> { }));
	}

	/**
	 * @return the numbers in the target's kunde after a script whose copy task of the kind, from a kunde with 1 and 2,
	 *         fails with a warning and whose next task inserts 3 over the target connection
	 */
	private static List<Integer> numbersAfterCopy(String name, NewNodeConfiguration<? extends AbstractJDBCCopyElement> kind,
			Consumer<AbstractJDBCCopyElement> configure) throws Exception {
		// The name is the prefix of both database names, so each caller gets its own source; the
		// target name must match the database that caller prepared.
		String source = "jdbc:h2:mem:" + name + "quelle;DB_CLOSE_DELAY=-1";
		String target = "jdbc:h2:mem:" + name + "ziel;DB_CLOSE_DELAY=-1";
		// The source's kunde holds 1 and 2; the caller has already set up the target.
		try (Connection db = DriverManager.getConnection(source, "sa", "")) {
			db.createStatement().execute("CREATE TABLE kunde (nr INT PRIMARY KEY)");
			db.createStatement().execute("INSERT INTO kunde VALUES (1), (2)");
		}
		withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			// Two config fields, one per connection, so the source and the target each get their
			// own configuration from the data.
			InputFieldElement sourceConfig = config(ctx, script.getVariableRootElement());
			InputFieldElement targetConfig = config(ctx, script.getVariableRootElement());
			JDBCConnectionElement sourceConnection = connection(ctx, script, sourceConfig);
			JDBCConnectionElement targetConnection = connection(ctx, script, targetConfig);
			AbstractJDBCCopyElement copy = add(ctx, script.getTaskRoot(), kind, "Kopie");
			copy.getEditController().setValue(ctx, "connection", sourceConnection);
			copy.getEditController().setValue(ctx, JDBCCopyEditController.TARGET_CONNECTION, targetConnection);
			// With LOG_WARNING, the failed copy is logged and the script goes on to the next task;
			// that is what lets "Nachtrag" run.
			copy.getEditController().setValue(ctx, AbstractTaskElementEditController.ERROR_HANDLING, ErrorHandling.LOG_WARNING);
			// The kind-specific setup runs before the follow-up task is added, so the copy stays
			// the first task.
			configure.accept(copy);
			// Inserts 3 over the target connection after the copy; the 3 is read later over a
			// separate connection, so it shows up only once committed.
			statement(ctx, script, targetConnection, "Nachtrag", "INSERT INTO kunde VALUES (3)");

			ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
			data.setValue(sourceConfig.getElementID(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", source, "sa", "")));
			data.setValue(targetConfig.getElementID(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", target, "sa", "")));
			ScriptEngine.createScriptDesignerEngine(ctx).executeScript(new StringBufferProcessLogger(), script, data);
			return null;
		});
		List<Integer> numbers = new ArrayList<>();
		// Sorted by nr, so the result compares against [2, 3] whatever order the rows are stored
		// in.
		try (Connection db = DriverManager.getConnection(target, "sa", ""); ResultSet rows = db.createStatement().executeQuery("SELECT nr FROM kunde ORDER BY nr")) {
			while (rows.next()) {
				numbers.add(rows.getInt(1));
			}
		}
		return numbers;
	}

	/**
	 * Adds an input field whose value type is a JDBC connection configuration; the parent is the
	 * variable root or a scene.
	 */
	private static InputFieldElement config(DOMUIContext ctx, AbstractDOMNode parent) throws Exception {
		InputFieldElement config = add(ctx, parent, InputFieldElement.NEW_NODE_CONFIG, "Datenbank");
		config.getEditController().setValue(ctx, "keyDataTypeCategory", StaticDataTypeBuilder.getStaticDataTypeBuilder(JDBCConnectionConfig.TYPE));
		return config;
	}

	/**
	 * Adds an H2 connection under the script's connection root that takes its configuration from
	 * the given field.
	 */
	private static JDBCConnectionElement connection(DOMUIContext ctx, Script script, InputFieldElement config) throws Exception {
		JDBCConnectionElement connection = add(ctx, script.getConnectionRoot(),
				new NewNodeConfiguration<>(JDBCConnectionElement.class, Text.valueOf("SQL-Server"), Symbol.DATABASE_YELLOW), "H2");
		connection.getEditController().setValue(ctx, "connectionConfig", config);
		return connection;
	}

	/**
	 * Appends a statement task under the task root over the given connection; the tasks run in the
	 * order this is called.
	 */
	private static JDBCExecuteStatementElement statement(DOMUIContext ctx, Script script, JDBCConnectionElement connection, String name, String sql) throws Exception {
		JDBCExecuteStatementElement task = add(ctx, script.getTaskRoot(),
				new NewNodeConfiguration<>(JDBCExecuteStatementElement.class, Text.valueOf("SQL-Statement ausführen"), Symbol.TABLE_16), name);
		task.getEditController().setValue(ctx, "connection", connection);
		task.getEditController().setValue(ctx, "statement", sql);
		return task;
	}
}
