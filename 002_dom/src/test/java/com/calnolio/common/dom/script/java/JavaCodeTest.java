/*
 * Tests build a script in the editor and run its task through the script engine. The script has a
 * helper class Gruss with a method hello, a target table Ziel, and a pipeline task Erzeugen. In
 * that task a Java provider writes rows, and a fill transformer copies them into the table.
 * GrussScript assembles that structure, and the static run helper reads back the table's name
 * column. The other tests drive the editor's own button, save and reopen the document, or type
 * into the method editor, and check the rows, the end status and the Speichern button.
 */
package com.calnolio.common.dom.script.java;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.press;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static com.calnolio.common.dom.base.UserSteps.select;
import static com.calnolio.common.dom.base.UserSteps.toolbarButton;
import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.onEventThread;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeConfiguration;
import com.calnolio.common.dom.script.ScriptDataProvider;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.classes.ClassElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.providers.JavaCodeProviderElement;
import com.calnolio.common.dom.script.elements.tasks.TaskFolderElement;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement;
import com.calnolio.common.dom.script.elements.transformers.FillScriptTableTransformerElement;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;
import com.calnolio.lisa.widgets.textarea.SyntaxTextArea;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.source.api.ScriptExecutionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Java code of a pipeline provider that uses a helper class of the script; both are compiled when the task runs,
 * and a run takes the classes as last compiled or as saved with the script.
 */
class JavaCodeTest {

	/**
	 * Writes two rows, each holding Gruss.hello("Welt"). With hello's first body, return "Hallo "
	 * + name, each row is "Hallo Welt", so one run yields two equal entries.
	 */
	private static final String LOOP = "for (int i = 0; i < 2; i++) {\noutput.name = new Gruss().hello(\"Welt\");\noutput.write();\n}";

	/**
	 * JUnit gives each test a fresh directory; the tests that save write their script files here.
	 */
	@TempDir
	Path dir;

	@Test
	void providerCodeUsesHelperClass() throws Exception {
		assertEquals(List.of("Hallo Welt", "Hallo Welt"), run(LOOP));
	}

	@Test
	void codeThatDoesNotCompileFailsTheTask() {
		// Gruss only gets a method hello, so the call to hallo does not compile and executeScript
		// throws ScriptExecutionException.
		assertThrows(ScriptExecutionException.class, () -> run("output.name = new Gruss().hallo(\"Welt\");\noutput.write();"));
	}

	/** Java code of a task in a task folder gets the HTTP server that the folder has as input parameter. */
	@Test
	void codeGetsConnectionOfItsFoldersInputParameter() throws Exception {
		// The script is built here without GrussScript because the pipeline must sit inside a task
		// folder, not directly under the task root.
		assertEquals(List.of("http://example.org/daten"), withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			TaskFolderElement folder = add(ctx, script.getTaskRoot(), new NewNodeConfiguration<>(TaskFolderElement.class, Text.valueOf("Ordner"), Symbol.FOLDER_16), "Laden");
			// The parameter is typed as an HTTP connection config, and its default carries the URI
			// the test expects; the other fields are NIL.
			TaskParameter server = new TaskParameter("Server");
			server.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(HTTPConnectionConfig.TYPE));
			server.setDefaultValue(HTTPConnectionConfig.valueOf(VarChar.valueOf("http://example.org/daten"), Name.NIL, Password.NIL, Int32.NIL));
			// The folder's input parameter list holds only this parameter, which the provider code
			// looks up by the name "Server".
			folder.getEditController().setValue(ctx, TaskParameterHandler.INPUT_PARAMETER_LIST, List.of(server));
			// A single Text column "name" serves both the target table and the provider's output,
			// so the fill transformer maps the rows and run reads row.getString("name").
			ColumnMetaData columns = new ColumnMetaData(new ColumnConfiguration("name", StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)));
			ScriptTableElement target = add(ctx, script.getVariableRootElement(), ScriptTableElement.NEW_NODE_CONFIG, "Ziel");
			target.setMetaData(ctx, columns);
			PipelineElement pipeline = add(ctx, folder, PipelineElement.NEW_NODE_CONFIGURATION, "Erzeugen");
			JavaCodeProviderElement provider = add(ctx, pipeline, JavaCodeProviderElement.DEFAULT_CONFIGURATION, "Java");
			provider.setOutputMetaData(ctx, columns);
			// The provider's Java code comes from its edit controller, and its doStart part
			// receives the body the provider executes.
			JavaCode<?> code = provider.getEditController().getValue(ctx, "javaCode");
			((LocalMethodPart) code.getMethodPart("doStart")).setBody("output.name = context.getHTTPConnectionConfig(\"Server\").getUri().stringValue();\noutput.write();", ctx);
			FillScriptTableTransformerElement fill = add(ctx, pipeline, FillScriptTableTransformerElement.NEW_NODE_CONFIGURATION, "Schreiben");
			fill.getEditController().setValue(ctx, "scriptTableElement", target);
			// The folder, not the pipeline, is handed over as the task to execute.
			return run(ctx, script, folder, target);
		}));
	}

	/**
	 * A run takes the classes of the last compile: changed code gives its rows, code that no longer compiles
	 * makes "Skript ausführen" end with errors.
	 */
	@Test
	void runTakesTheClassesOfTheLastCompile() throws Exception {
		// Collects the rows returned by two runs, then the end status of a third run started from
		// the editor's button.
		List<String> runs = withEditor(DOMMain.Kind.SCRIPT, section -> {
			GrussScript script = new GrussScript(section, LOOP);
			List<String> rows = new ArrayList<>(script.run());
			script.hello.setBody("return \"Hallo \" + name + \"!\";", script.ctx);
			// The table keeps earlier rows, so this run returns the two old "Hallo Welt" rows plus
			// two "Hallo Welt!" rows, giving 2 + 4 = 6 entries before the status.
			rows.addAll(script.run());
			// String has no method fehlt, so Gruss stops compiling, and the wait lets validation
			// see the change before the button is pressed.
			script.hello.setBody("return name.fehlt();", script.ctx);
			script.ctx.getNodeValidationManager().waitForValidation();
			// A one-element array, so the dialog handler's lambda can hand the status text back.
			String[] status = new String[1];
			// The handler starts a Swing Timer that checks the dialog's labels every 50 ms. Once a
			// label contains " beendet", it stops the timer, keeps that text and presses OK.
			answerDialog("Skript ausführen", dialog -> new Timer(50, tick -> {
				for (JLabel label : components(dialog, JLabel.class)) {
					if (label.getText() != null && label.getText().contains(" beendet")) {
						((Timer) tick.getSource()).stop();
						status[0] = label.getText();
						press(dialog, "OK");
					}
				}
			}).start());
			// Clicks every button in the editor window that is labelled "Skript ausführen".
			// status[0] is read right after, so the handler must have set it by the time the
			// clicks return.
			for (AbstractButton button : components(SwingUtilities.getWindowAncestor(section), AbstractButton.class)) {
				if ("Skript ausführen".equals(button.getText())) {
					button.doClick();
				}
			}
			// Keeps only the text before the first " (", which gives the expected "Skript
			// ausführen - mit Fehlern beendet".
			rows.add(status[0].substring(0, status[0].indexOf(" (")));
			return rows;
		});
		// the table keeps the rows of the runs before
		assertEquals(List.of("Hallo Welt", "Hallo Welt", "Hallo Welt", "Hallo Welt", "Hallo Welt!", "Hallo Welt!",
				"Skript ausführen - mit Fehlern beendet"), runs);
	}

	/** The classes a run compiled are saved with the script; reopened, it runs with them. */
	@Test
	void savedClassesRunAfterReopening() throws Exception {
		// the saved rows and those of the run
		assertEquals(List.of("Hallo Welt", "Hallo Welt", "Hallo Welt", "Hallo Welt"), onEventThread(() -> {
			// Opens a new, unsaved script editor directly instead of through withEditor, since
			// this test saves it and works on the reopened copy.
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			// One run before saving, so that compiled classes and two rows exist to be saved.
			new GrussScript(editor.getSection(), LOOP).run();
			DOMMain reopened = saveAndReopen(editor, DOMMain.Kind.SCRIPT, dir.resolve("gruss.lnscript").toFile());
			try {
				Script script = (Script) reopened.getSection().getCurrentDOMRoot();
				// The task and table are found by name in the reopened tree. The run returns the
				// two saved rows plus two new ones, four in all.
				return run(reopened.getSection().getUIContext(), script, child(script.getTaskRoot(), "Erzeugen"),
						(ScriptTableElement) child(script.getVariableRootElement(), "Ziel"));
			} finally {
				// Clearing the change flag before closing means close finds no unsaved changes to
				// handle.
				reopened.getSection().clearChangeFlag();
				reopened.close();
			}
		}));
	}

	/**
	 * A method body typed into the method editor of a saved document marks it changed ("Speichern" is
	 * enabled), and closing asks and writes it; the file just opened shows "Speichern" disabled.
	 */
	@Test
	void typedMethodBodyMarksTheDocumentChanged() throws Exception {
		File file = dir.resolve("klasse.lnscript").toFile();
		String body = "return \"Hallo \" + name + \"!\";";
		DOMMain editor = onEventThread(() -> {
			DOMMain created = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			// Built only for its structure and never run, so the saved file holds the class Gruss
			// with its hello method.
			new GrussScript(created.getSection(), LOOP);
			DOMMain opened = saveAndReopen(created, DOMMain.Kind.SCRIPT, file);
			DOMExplorerDetailSection reopened = opened.getSection();
			// A file just opened must not count as changed.
			assertFalse(toolbarButton(reopened, "Speichern").isEnabled());
			// Selecting the class Gruss shows its Java code editor in the section.
			select(reopened, child(((Script) reopened.getCurrentDOMRoot()).getClassRoot(), "Gruss"));
			// The first tree table inside the JavaCodeEditor lists the code's parts; expandAll
			// makes nested rows visible so the loop below can reach them.
			LNTreeTable structure = components(components(reopened, JavaCodeEditor.class).get(0), LNTreeTable.class).get(0);
			structure.expandAll();
			JTable rows = (JTable) structure.getDelegate();
			// Selects every row that holds a LocalMethodPart in turn, so the method editor
			// (LocalMethodPartUI) is shown for the last one.
			for (int row = 0; row < rows.getRowCount(); row++) {
				if (rows.getValueAt(row, 0) instanceof LocalMethodPart) {
					rows.changeSelection(row, 0, false, false);
				}
			}
			LocalMethodPartUI method = components(reopened, LocalMethodPartUI.class).get(0);
			// Sets the text of the component inside the SyntaxTextArea, as typing into the method
			// editor would.
			components(components(method, SyntaxTextArea.class).get(0), JTextComponent.class).get(0).setText(body);
			return opened;
		});
		// the editor hands the typed text on after a pause
		for (int i = 0; i < 50 && !onEventThread(() -> toolbarButton(editor.getSection(), "Speichern").isEnabled()); i++) {
			Thread.sleep(100);
		}
		assertTrue(onEventThread(() -> toolbarButton(editor.getSection(), "Speichern").isEnabled()));
		// Answers the close prompt with "Ja", so closing writes the changed document to the file.
		answerDialog("Beenden (DE:Schlie\u00dfen)", "Ja");
		onEventThread(() -> {
			editor.close();
			return null;
		});
		// Reopens the file and reads hello's body; right after opening, Speichern must be disabled
		// again.
		assertEquals(body, onEventThread(() -> {
			DOMMain reopened = DOMMain.open(DOMMain.Kind.SCRIPT, file, false);
			Script script = (Script) reopened.getSection().getCurrentDOMRoot();
			JavaCode<?> code = ((ClassElement) child(script.getClassRoot(), "Gruss")).getEditController().getValue(reopened.getSection().getUIContext(), "JavaCode");
			assertFalse(toolbarButton(reopened.getSection(), "Speichern").isEnabled());
			reopened.close();
			return ((LocalMethodPart) code.getMethodPart("hello")).getBody();
		}));
	}

	/**
	 * Builds a GrussScript whose provider runs the given doStart body in a temporary editor, and
	 * returns the rows of a single run.
	 */
	private static List<String> run(String doStartBody) throws Exception {
		return withEditor(DOMMain.Kind.SCRIPT, section -> new GrussScript(section, doStartBody).run());
	}

	/** The rows the task's run writes to the table. */
	private static List<String> run(DOMUIContext ctx, Script script, AbstractDOMNode task, ScriptTableElement target) throws Exception {
		// the background validation compiles the changed code: the run starts after it, as a user's does
		ctx.getNodeValidationManager().waitForValidation();
		// The data provider starts with an empty map and holds the tables the run fills; they are
		// read back afterwards by the target's element ID.
		ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
		// Runs only the given task, logging into a string buffer; a failure such as a compile
		// error comes out as ScriptExecutionException.
		ScriptEngine.createScriptDesignerEngine(ctx).executeScript(new StringBufferProcessLogger(), script, (TaskableElement) task, data);
		List<String> result = new ArrayList<>();
		// Rows come in table order, including those written by earlier runs on the same table.
		for (InputDataRow row : data.getScriptTable(target.getElementID())) {
			result.add(row.getString("name"));
		}
		return result;
	}

	/** A script with the helper class Gruss and the task "Erzeugen", whose Java provider writes the table "Ziel". */
	private static final class GrussScript {
		/**
		 * Kept so tests can run the task again and change hello's body between runs.
		 */
		final DOMUIContext ctx;
		final Script script;
		final LocalMethodPart hello;
		final PipelineElement pipeline;
		final ScriptTableElement target;

		/**
		 * Creates the class Gruss through the creation dialog, adds the method public String
		 * hello(String name), and then builds the table and the pipeline task.
		 */
		GrussScript(DOMExplorerDetailSection section, String doStartBody) throws Exception {
			ctx = section.getUIContext();
			script = (Script) section.getCurrentDOMRoot();
			// named in the creation dialog
			ClassElement helper = (ClassElement) create(section, script.getClassRoot(), "Klasse", "Gruss");
			JavaCode<?> classCode = helper.getEditController().getValue(ctx, "JavaCode");
			hello = new LocalMethodPart(Part.Editability.EDITABLE, Part.Visibility.PUBLIC, "String", "hello", "String name", null,
					"return \"Hallo \" + name;");
			classCode.addMethodPart(hello, ctx);
			// The changed JavaCode is written back through the edit controller so the class
			// element takes the new method.
			helper.getEditController().setValue(ctx, "JavaCode", classCode);

			ColumnMetaData columns = new ColumnMetaData(new ColumnConfiguration("name", StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)));
			target = add(ctx, script.getVariableRootElement(), ScriptTableElement.NEW_NODE_CONFIG, "Ziel");
			target.setMetaData(ctx, columns);
			// This pipeline sits directly under the task root and is the task that run executes.
			pipeline = add(ctx, script.getTaskRoot(), PipelineElement.NEW_NODE_CONFIGURATION, "Erzeugen");
			JavaCodeProviderElement provider = add(ctx, pipeline, JavaCodeProviderElement.DEFAULT_CONFIGURATION, "Java");
			provider.setOutputMetaData(ctx, columns);
			JavaCode<?> code = provider.getEditController().getValue(ctx, "javaCode");
			((LocalMethodPart) code.getMethodPart("doStart")).setBody(doStartBody, ctx);
			FillScriptTableTransformerElement fill = add(ctx, pipeline, FillScriptTableTransformerElement.NEW_NODE_CONFIGURATION, "Schreiben");
			fill.getEditController().setValue(ctx, "scriptTableElement", target);
		}

		/**
		 * Returns every row in Ziel, so each run's result also holds the rows of the runs before
		 * it.
		 */
		List<String> run() throws Exception {
			return JavaCodeTest.run(ctx, script, pipeline, target);
		}
	}
}
