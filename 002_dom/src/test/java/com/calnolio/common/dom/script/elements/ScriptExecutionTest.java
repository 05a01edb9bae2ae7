/*
 * Runs script tasks made of pipelines that read one script table and fill another, and reads table
 * rows back by their single "name" column. table adds a variable table with that column, copy adds
 * a pipeline of a table provider and a fill transformer, fill puts rows into a ScriptDataProvider,
 * and names reads them back. The designer runs use the designer engine on a provider built from
 * the script. One test saves the script, loads it without an editor and runs it with the default
 * engine; another drives value changes on the provider directly.
 */
package com.calnolio.common.dom.script.elements;

import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.ScriptDataProvider;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.providers.JavaCodeProviderElement;
import com.calnolio.common.dom.script.elements.providers.ScriptTableProviderElement;
import com.calnolio.common.dom.script.elements.tasks.TaskFolderElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement;
import com.calnolio.common.dom.script.elements.transformers.FillScriptTableTransformerElement;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.java.LocalMethodPart;
import com.calnolio.common.dom.script.xml.ScriptXMLStreamHandler;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tasks of a script run in the designer (the whole script, a conditional task folder), headless from
 * the saved file, and on a value change.
 */
class ScriptExecutionTest {

	/**
	 * A single text column "name", used by every table made with table() and by the Java
	 * provider's output, so rows copy between them unchanged.
	 */
	private static final ColumnMetaData COLUMNS = new ColumnMetaData(
			new ColumnConfiguration("name", StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)));

	@TempDir
	Path dir;

	/** Running the script runs its tasks in order; a deactivated task is left out. */
	@Test
	void scriptRunsItsActiveTasksInOrder() throws Exception {
		List<List<String>> tables = withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			ScriptTableElement source = table(ctx, script, "Quelle");
			ScriptTableElement middle = table(ctx, script, "Mitte");
			ScriptTableElement target = table(ctx, script, "Ziel");
			ScriptTableElement off = table(ctx, script, "Aus");
			// Task order: source to middle, then middle to target. Target gets "a" and "b" only if
			// the first pipeline runs before the second.
			copy(ctx, script.getTaskRoot(), source, middle);
			copy(ctx, script.getTaskRoot(), middle, target);
			// A third pipeline copies source into "Aus" but is deactivated, so "Aus" must stay
			// empty.
			copy(ctx, script.getTaskRoot(), source, off).setActivated(ctx, false);
			// A fresh provider with an empty map; source is filled on it before the run, and the
			// results are read from it afterwards.
			ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
			fill(data, source, "a", "b");
			ScriptEngine.createScriptDesignerEngine(ctx).executeScript(new StringBufferProcessLogger(), script, data);
			return List.of(names(data, target), names(data, off));
		});
		// Expected result: the target holds a and b, and the deactivated task's table holds
		// nothing.
		assertEquals(List.of(List.of("a", "b"), List.of()), tables);
	}

	/** A task folder with conditional execution runs only while its true/false variable has the chosen value. */
	@Test
	void conditionalFolderFollowsItsVariable() throws Exception {
		List<List<String>> runs = withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			InputFieldElement flag = add(ctx, script.getVariableRootElement(), InputFieldElement.NEW_NODE_CONFIG, "Laden");
			// The field's data type category is set to the Bool type, so it can serve as the
			// folder's true/false variable.
			flag.getEditController().setValue(ctx, "keyDataTypeCategory", StaticDataTypeBuilder.getStaticDataTypeBuilder(Bool.TYPE));
			ScriptTableElement source = table(ctx, script, "Quelle");
			ScriptTableElement target = table(ctx, script, "Ziel");
			TaskFolderElement folder = add(ctx, script.getTaskRoot(),
					new NewNodeConfiguration<>(TaskFolderElement.class, Text.valueOf("Ordner"), Symbol.FOLDER_16), "Bedingt");
			folder.getEditController().setValue(ctx, "hasConditionalExecution", true);
			// The condition points at the flag field; the copy pipeline below is placed inside the
			// folder.
			folder.getEditController().setValue(ctx, "booleanElementForExecution", flag);
			copy(ctx, folder, source, target);
			List<List<String>> result = new ArrayList<>();
			// FALSE runs first, then TRUE, each with a fresh provider filled with "a"; the
			// expected targets are empty, then holding "a".
			for (Bool value : new Bool[] { Bool.FALSE, Bool.TRUE }) {
				ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
				fill(data, source, "a");
				// The flag's value is set on the provider by its element ID before each run.
				data.setValue(flag.getElementID(), value);
				ScriptEngine.createScriptDesignerEngine(ctx).executeScript(new StringBufferProcessLogger(), script, data);
				result.add(names(data, target));
			}
			return result;
		});
		assertEquals(List.of(List.of(), List.of("a")), runs);
	}

	/** The saved script, loaded for execution without an editor, runs with the default engine. */
	@Test
	void savedScriptRunsHeadless() throws Exception {
		File file = dir.resolve("skript.lnscript").toFile();
		withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			ScriptTableElement target = table(ctx, script, "Ziel");
			PipelineElement pipeline = add(ctx, script.getTaskRoot(), PipelineElement.NEW_NODE_CONFIGURATION, "Erzeugen");
			JavaCodeProviderElement provider = add(ctx, pipeline, JavaCodeProviderElement.DEFAULT_CONFIGURATION, "Java");
			// The Java provider's output columns are set to COLUMNS, so "output.name" matches the
			// column of the target table.
			provider.setOutputMetaData(ctx, COLUMNS);
			JavaCode<?> code = provider.getEditController().getValue(ctx, "javaCode");
			((LocalMethodPart) code.getMethodPart("doStart")).setBody("output.name = \"x\";\noutput.write();", ctx);
			FillScriptTableTransformerElement fill = add(ctx, pipeline, FillScriptTableTransformerElement.NEW_NODE_CONFIGURATION, "Schreiben");
			fill.getEditController().setValue(ctx, "scriptTableElement", target);
			script.setViewPassword(ctx, null);
			assertTrue(DOMUserActions.saveToFile(section, file, null));
			return null;
		});
		// The script is loaded without an editor, through the execution handler with a script
		// stream handler. The target is the first child of the variable root, as "Ziel" is the
		// only variable.
		Script script = (Script) DOMImportExportHandler.createHandlerForDOMExecution().load(file, new ScriptXMLStreamHandler());
		ScriptTableElement target = (ScriptTableElement) script.getVariableRootElement().getChildren().get(0);
		ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
		// Default engine with an empty map: the target must hold exactly one row, "x".
		ScriptEngine.createDefaultScriptEngine(new HashMap<>()).executeScript(new StringBufferProcessLogger(), script, data);
		assertEquals(List.of("x"), names(data, target));
	}

	/** A field whose value change runs a task does so within a run only. */
	@Test
	void valueChangeRunsTheFieldsTaskWithinARun() throws Exception {
		AbstractDOMNode[] nodes = withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			InputFieldElement field = add(ctx, script.getVariableRootElement(), InputFieldElement.NEW_NODE_CONFIG, "Ausloeser");
			ScriptTableElement source = table(ctx, script, "Quelle");
			ScriptTableElement target = table(ctx, script, "Ziel");
			// The field's task is the pipeline copying source to target, and the next line makes a
			// value change run it.
			field.getEditController().setValue(ctx, "Task", copy(ctx, script.getTaskRoot(), source, target));
			field.getEditController().setValue(ctx, "executeTaskOnValueChange", true);
			// The nodes leave the editor in an array: 0 the script, 1 the field, 2 the source, 3
			// the target.
			return new AbstractDOMNode[] { script, field, source, target };
		});
		Script script = (Script) nodes[0];
		ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
		fill(data, (ScriptTableElement) nodes[2], "a");
		// Set before any run: the target stays empty, as recorded in before.
		data.setValue(nodes[1].getElementID(), VarChar.valueOf("vor dem Lauf"));
		List<String> before = names(data, (ScriptTableElement) nodes[3]);
		// as the engine does when a run starts
		data.setExecutionPropertiesMap(new HashMap<>());
		data.setValue(nodes[1].getElementID(), VarChar.valueOf("im Lauf"));
		assertEquals(List.of(List.of(), List.of("a")), List.of(before, names(data, (ScriptTableElement) nodes[3])));
	}

	private static ScriptTableElement table(DOMUIContext ctx, Script script, String name) throws Exception {
		ScriptTableElement table = add(ctx, script.getVariableRootElement(), ScriptTableElement.NEW_NODE_CONFIG, name);
		table.setMetaData(ctx, COLUMNS);
		return table;
	}

	private static PipelineElement copy(DOMUIContext ctx, AbstractDOMNode parent, ScriptTableElement from, ScriptTableElement to)
			throws Exception {
		// The pipeline's name joins the two tables' toString values with " nach ".
		PipelineElement pipeline = add(ctx, parent, PipelineElement.NEW_NODE_CONFIGURATION, from + " nach " + to);
		ScriptTableProviderElement provider = add(ctx, pipeline, ScriptTableProviderElement.NEW_NODE_CONFIGURATION, "Lesen");
		provider.getEditController().setValue(ctx, "scriptTableElement", from);
		FillScriptTableTransformerElement fill = add(ctx, pipeline, FillScriptTableTransformerElement.NEW_NODE_CONFIGURATION, "Schreiben");
		fill.getEditController().setValue(ctx, "scriptTableElement", to);
		return pipeline;
	}

	/** The table's new value (the designer's values live in the elements, from one run to the next). */
	private static void fill(ScriptDataProvider data, ScriptTableElement table, String... names) {
		// A new table is built on the metadata of the table's current value. It is filled row by
		// row and then replaces that value on the provider.
		ScriptTable rows = new ScriptTable(data.getScriptTable(table.getElementID()).getMetaData());
		for (String name : names) {
			MutableInputDataRow row = new MutableInputDataRow(rows.getMetaData());
			row.set("name", Text.valueOf(name));
			rows.add(row);
		}
		data.setScriptTable(table.getElementID(), rows);
	}

	private static List<String> names(ScriptDataProvider data, ScriptTableElement table) {
		List<String> names = new ArrayList<>();
		// The rows are read in table order, so the returned names keep the order in which they
		// were written.
		for (InputDataRow row : data.getScriptTable(table.getElementID())) {
			names.add(row.getString("name"));
		}
		return names;
	}
}
