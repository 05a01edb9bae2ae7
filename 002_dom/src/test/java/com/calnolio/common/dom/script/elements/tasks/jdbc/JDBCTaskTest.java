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
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.ScriptDataProvider;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JTable;

import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.junit.jupiter.api.Test;

/**
 * J22: SQL statement tasks run in order over the script's JDBC connection (an in-memory database), whose
 * configuration is the value of a connection field.
 */
class JDBCTaskTest {

	private static final String URL = "jdbc:h2:mem:jdbctask;DB_CLOSE_DELAY=-1";

	@Test
	void statementsRunOverTheConnection() throws Exception {
		withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			InputFieldElement config = config(ctx, script);
			JDBCConnectionElement connection = connection(ctx, script, config);
			statement(ctx, script, connection, "Anlegen", "CREATE TABLE kunde (id INT)");
			statement(ctx, script, connection, "Einfügen", "INSERT INTO kunde VALUES (7)");

			ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
			data.setValue(config.getElementID(), JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", URL, "sa", "")));
			ScriptEngine.createScriptDesignerEngine(ctx).executeScript(new StringBufferProcessLogger(), script, data);
			return null;
		});
		try (Connection db = DriverManager.getConnection(URL, "sa", ""); ResultSet rows = db.createStatement().executeQuery("SELECT id FROM kunde")) {
			rows.next();
			assertEquals(7, rows.getInt(1));
		}
	}

	/** Issue 26.5: "SQL-Abfrage testen" of a statement task queries over the task's connection and shows the rows. */
	@Test
	void queryTestShowsTheRows() throws Exception {
		try (Connection db = DriverManager.getConnection(URL, "sa", "")) {
			db.createStatement().execute("CREATE TABLE artikel AS SELECT 'Tee' AS name");
		}
		DOMMain editor = onEventThread(() -> DOMMain.open(DOMMain.Kind.SCRIPT, null, false));
		JTable rows = onEventThread(() -> {
			DOMExplorerDetailSection section = editor.getSection();
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			InputFieldElement config = config(ctx, script);
			config.setValue(JDBCConnectionConfig.valueOf(new JDBCDatabaseConfig("org.h2.Driver", URL, "sa", "")));
			select(section, statement(ctx, script, connection(ctx, script, config), "Lesen", "SELECT name FROM artikel"));
			answerDialog("SQL-Abfrage testen", "OK"); // the message that no connection is chosen
			press(section, "SQL-Abfrage testen");
			Container frame = (Container) Arrays.stream(Window.getWindows())
					.filter(window -> window instanceof Dialog && window.isShowing() && "SQL-Abfrage".equals(((Dialog) window).getTitle())).findFirst().orElseThrow();
			press(frame, "SQL-Abfrage ausführen");
			return components(frame, JTable.class).get(0);
		});
		for (int i = 0; i < 100 && onEventThread(rows::getRowCount) == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals("Tee", onEventThread(() -> String.valueOf(rows.getValueAt(0, 0))));
		onEventThread(() -> {
			editor.getSection().clearChangeFlag();
			editor.close();
			return null;
		});
	}

	private static InputFieldElement config(DOMUIContext ctx, Script script) throws Exception {
		InputFieldElement config = add(ctx, script.getVariableRootElement(), InputFieldElement.NEW_NODE_CONFIG, "Datenbank");
		config.getEditController().setValue(ctx, "keyDataTypeCategory", StaticDataTypeBuilder.getStaticDataTypeBuilder(JDBCConnectionConfig.TYPE));
		return config;
	}

	private static JDBCConnectionElement connection(DOMUIContext ctx, Script script, InputFieldElement config) throws Exception {
		JDBCConnectionElement connection = add(ctx, script.getConnectionRoot(),
				new NewNodeConfiguration<>(JDBCConnectionElement.class, Text.valueOf("SQL-Server"), Symbol.DATABASE_YELLOW), "H2");
		connection.getEditController().setValue(ctx, "connectionConfig", config);
		return connection;
	}

	private static JDBCExecuteStatementElement statement(DOMUIContext ctx, Script script, JDBCConnectionElement connection, String name, String sql) throws Exception {
		JDBCExecuteStatementElement task = add(ctx, script.getTaskRoot(),
				new NewNodeConfiguration<>(JDBCExecuteStatementElement.class, Text.valueOf("SQL-Statement ausführen"), Symbol.TABLE_16), name);
		task.getEditController().setValue(ctx, "connection", connection);
		task.getEditController().setValue(ctx, "statement", sql);
		return task;
	}
}
