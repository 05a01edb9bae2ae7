/*
 * Builds script pipelines in the editor, runs them as the script designer runs a task, and checks
 * their output. Other tests check whether elements keep or drop settings when a script is saved
 * and reopened. Most tests add nodes with add and set their values through each element's edit
 * controller. Others use the user steps: they create nodes by the names the UI shows and find them
 * again by name after saveAndReopen. A list an element edits in its table is fetched from the
 * controller, changed, and set back so the change is announced. The Copy helper holds the
 * table-to-table pipeline that two tests share.
 */
package com.calnolio.common.dom.script.elements.tasks.pipeline;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.choose;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.press;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static com.calnolio.common.dom.base.UserSteps.select;
import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.ScriptDataProvider;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.providers.QueryProviderElement;
import com.calnolio.common.dom.script.elements.providers.ScriptTableProviderElement;
import com.calnolio.common.dom.script.elements.transformers.FillScriptTableTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.RemoveDuplicatesTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.changeoutputtransformer.ChangeOutputContainer;
import com.calnolio.common.dom.script.elements.transformers.changeoutputtransformer.ChangeOutputTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer.RowToColumnBaseColumnContainer;
import com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer.RowToColumnTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.text.fixedwidth.FixedWidthTextTransformerContainer.FieldRow;
import com.calnolio.common.dom.script.elements.transformers.text.fixedwidth.FixedWidthTextTransformerElement;
import com.calnolio.common.dom.script.perspectives.DebugPerspective;
import com.calnolio.common.dom.script.sections.pipeline.providers.ProviderMode;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;
import com.calnolio.lisa.widgets.table.LNTable;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.URIPath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A pipeline built as the user builds it (table provider, remove duplicates, fill table) and run as the
 * designer runs a task, and what its Debug perspective shows.
 */
class PipelineTest {

	@Test
	void tableProviderFeedsTransformersIntoTable() throws Exception {
		List<String> names = withEditor(DOMMain.Kind.SCRIPT, section -> {
			Copy copy = new Copy(section);
			// The rows b, a, b pass the remove-duplicates step on name; the second b is dropped
			// and the first occurrences keep their order, giving b, a.
			return copy.run("b", "a", "b");
		});
		assertEquals(List.of("b", "a"), names);
	}

	/** The Debug perspective of a transformer in debug mode shows the rows it passed on, an empty cell empty. */
	@Test
	void debugPerspectiveShowsEmptyCells() throws Exception {
		List<String> cells = withEditor(DOMMain.Kind.SCRIPT, section -> {
			Copy copy = new Copy(section);
			// Debug mode is switched on through the transformer's menu entry "Debugmodus" before
			// the run, whose rows the Debug perspective shows afterwards.
			choose(section, copy.unique, "Debugmodus");
			// The null leaves the second row's name unset; both rows are expected to pass, since b
			// and an empty name are not duplicates.
			copy.run("b", null);
			// as the designer does after a run
			section.updateCurrentUpdatableDOMNode();
			DebugPerspective debug = (DebugPerspective) section.getAdditionalPerspective(DebugPerspective.DEBUG_PERSPECTIVE_KEY);
			((JTabbedPane) debug.getParent()).setSelectedComponent(debug);
			LNTable table = components(debug, LNTable.class).get(0);
			List<String> texts = new ArrayList<>();
			// Column 1 of each table row holds the name's cell text; an empty cell is expected to
			// read as null.
			for (int row = 0; row < table.getRowCount(); row++) {
				texts.add(table.getCellText(row, 1));
			}
			return texts;
		});
		assertEquals(Arrays.asList("b", null), cells);
	}

	/** A fixed-width field one character wide (start equal to end) is written, not left empty. */
	@Test
	void fixedWidthFieldOfWidthOneIsWritten() throws Exception {
		List<String> values = withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			// The source has the one column name; the target has two columns, a and b, which the
			// fixed-width fields fill.
			ScriptTableElement source = table(ctx, script, "Quelle", "name");
			ScriptTableElement target = table(ctx, script, "Ziel", "a", "b");
			PipelineElement pipeline = add(ctx, script.getTaskRoot(), PipelineElement.NEW_NODE_CONFIGURATION, "Zerlegen");
			ScriptTableProviderElement provider = add(ctx, pipeline, ScriptTableProviderElement.NEW_NODE_CONFIGURATION, "Lesen");
			provider.getEditController().setValue(ctx, "scriptTableElement", source);
			FixedWidthTextTransformerElement fixed = add(ctx, pipeline, FixedWidthTextTransformerElement.NEW_NODE_CONFIGURATION, "Felder");
			// The transformer cuts its fields out of the text in the input column name.
			fixed.getEditController().setValue(ctx, "inputColumn", "name");
			// as the field table does: the rows are added to the element's own list, then announced
			List<FieldRow> fields = fixed.getEditController().getValue(ctx, "fieldRowList");
			// Fields are cut in list order by length: from XYZ, a (length 1) takes X and b (length
			// 2) takes YZ.
			fields.add(field("a", 1));
			fields.add(field("b", 2));
			fixed.getEditController().setValue(ctx, "fieldRowList", fields);
			FillScriptTableTransformerElement fill = add(ctx, pipeline, FillScriptTableTransformerElement.NEW_NODE_CONFIGURATION, "Schreiben");
			fill.getEditController().setValue(ctx, "scriptTableElement", target);

			ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
			// The source's current table supplies the column metadata; the row XYZ is added to it
			// and the table is stored back.
			ScriptTable rows = data.getScriptTable(source.getElementID());
			MutableInputDataRow row = new MutableInputDataRow(rows.getMetaData());
			row.set("name", Text.valueOf("XYZ"));
			rows.add(row);
			data.setScriptTable(source.getElementID(), rows);
			// Passing the pipeline runs only that task, not the whole script.
			ScriptEngine.createScriptDesignerEngine(ctx).executeScript(new StringBufferProcessLogger(), script, pipeline, data);
			List<String> result = new ArrayList<>();
			// Each written row adds its a, then its b, so the one row gives X, YZ.
			for (InputDataRow written : data.getScriptTable(target.getElementID())) {
				result.add(written.getString("a"));
				result.add(written.getString("b"));
			}
			return result;
		});
		assertEquals(List.of("X", "YZ"), values);
	}

	/**
	 * A Text field of the given length, marked enabled; the transformer places fields one after
	 * another by their lengths.
	 */
	private static FieldRow field(String name, int length) {
		FieldRow field = new FieldRow(name);
		field.setFieldLength(length);
		field.setRowEnabled(true);
		field.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE));
		return field;
	}

	/** A column the user set to a fixed value stays when its input column is removed upstream. */
	@Test
	void fixedValueColumnStaysWhenInputColumnIsRemoved() throws Exception {
		List<String> columns = withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			// The source starts with name and ort, so the change transformer lists an output row
			// for each.
			ScriptTableElement source = table(ctx, script, "Quelle", "name", "ort");
			PipelineElement pipeline = add(ctx, script.getTaskRoot(), PipelineElement.NEW_NODE_CONFIGURATION, "Ändern");
			ScriptTableProviderElement provider = add(ctx, pipeline, ScriptTableProviderElement.NEW_NODE_CONFIGURATION, "Lesen");
			provider.getEditController().setValue(ctx, "scriptTableElement", source);
			ChangeOutputTransformerElement change = add(ctx, pipeline, new NewNodeConfiguration<>(
					ChangeOutputTransformerElement.class, Text.valueOf("Spalten ändern"), Symbol.CHAPTER_16), "Spalten");
			// as the column table does: the row "ort" is switched to a fixed value, then announced
			List<ChangeOutputContainer> containers = change.getEditController().getValue(ctx, "changeOutputList");
			for (ChangeOutputContainer container : containers) {
				if (container.getOutputColumn().equals("ort")) {
					// ort no longer takes its value from the input column, which makes it a
					// fixed-value column.
					container.setUseInputColumn(false);
				}
			}
			change.getEditController().setValue(ctx, "changeOutputList", containers);
			// The source loses ort; the output list is read after this and is expected to still
			// hold both columns.
			source.setMetaData(ctx, new ColumnMetaData(new ColumnConfiguration("name", StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
			List<String> names = new ArrayList<>();
			for (ChangeOutputContainer container : containers) {
				names.add(container.getOutputColumn());
			}
			return names;
		});
		assertEquals(List.of("name", "ort"), columns);
	}

	/** A script with a query provider, saved and opened again, holds the provider. */
	@Test
	void queryProviderIsLoadedAgain(@TempDir Path dir) throws Exception {
		// A file in the test's temporary directory, which JUnit removes afterwards.
		File file = dir.resolve("abfrage.lnscript").toFile();
		assertInstanceOf(QueryProviderElement.class, onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			// Through the user steps, creates a pipeline "Laden" under "Aufgaben" and in it a
			// provider of the kind "SQL-Abfrage" named "Kunden".
			create(section, create(section, child(section.getCurrentDOMRoot(), "Aufgaben"), "Pipeline", "Laden"), "SQL-Abfrage", "Kunden");
			DOMMain reopened = saveAndReopen(editor, DOMMain.Kind.SCRIPT, file);
			// After reopening, the nodes are found by name along the path Aufgaben, Laden, Kunden.
			AbstractDOMNode provider = child(child(child(reopened.getSection().getCurrentDOMRoot(), "Aufgaben"), "Laden"), "Kunden");
			reopened.close();
			return provider;
		}));
	}

	/** "RQL-Abfrage testen" shows the query with the values of its fields, also after a value with a percent sign. */
	@Test
	void rqlQueryTestShowsValueWithPercentSign() throws Exception {
		// The placeholders %a% and %b% take the values of the fields a and b: '%a%' becomes '50%'
		// and '%b%' becomes 'Bonn', so the percent sign in 50% must not stop the second
		// placeholder from being replaced.
		assertEquals("SELECT * FROM artikel WHERE rabatt LIKE '50%' AND ort = 'Bonn'", withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			// The field names a and b are the placeholder names used in the statement below.
			InputFieldElement discount = add(ctx, script.getVariableRootElement(), InputFieldElement.NEW_NODE_CONFIG, "a");
			discount.setValue(VarChar.valueOf("50%"));
			InputFieldElement place = add(ctx, script.getVariableRootElement(), InputFieldElement.NEW_NODE_CONFIG, "b");
			place.setValue(VarChar.valueOf("Bonn"));
			ConnectionElement server = add(ctx, script.getConnectionRoot(), new NewNodeConfiguration<>(
					CalnoLioRQLConnectionElement.class, Text.valueOf("CalnoLio-Server (RQL)"), Symbol.LN_SERVER), "Server");
			PipelineElement pipeline = add(ctx, script.getTaskRoot(), PipelineElement.NEW_NODE_CONFIGURATION, "Laden");
			// ProviderMode.RQL supplies the node configuration of the RQL query provider, which is
			// set to use the server connection above.
			QueryProviderElement<?> provider = add(ctx, pipeline, ProviderMode.RQL.getNewNodeConfiguration(), "Artikel");
			provider.getEditController().setValue(ctx, "connectionElement", server);
			provider.getEditController().setValue(ctx, QueryProviderElement.EditController.STATEMENT,
					"SELECT * FROM artikel WHERE rabatt LIKE '%a%' AND ort = '%b%'");
			select(section, provider);
			answerDialog("RQL-Abfrage testen", "OK"); // the message a failed replacement shows
			press(section, "RQL-Abfrage testen");
			// The query test opens a showing dialog titled "RQL-Abfrage"; its first text area
			// holds the query with the field values put in.
			Window frame = Arrays.stream(Window.getWindows())
					.filter(window -> window instanceof Dialog && window.isShowing() && "RQL-Abfrage".equals(((Dialog) window).getTitle())).findFirst().orElseThrow();
			String query = components((Container) frame, JTextArea.class).get(0).getText();
			// The dialog is disposed here before the query is returned.
			frame.dispose();
			return query;
		}));
	}

	/** A binary provider reading from an HTTP server, saved and opened again, keeps the URL parameters of its source. */
	@Test
	void binaryProviderKeepsItsSourceSettings(@TempDir Path dir) throws Exception {
		File file = dir.resolve("binaer.lnscript").toFile();
		assertEquals("id=1", onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode root = section.getCurrentDOMRoot();
			AbstractDOMNode server = create(section, child(root, "Verbindungen"), "HTTP-Server", "Web");
			AbstractDOMNode provider = create(section, create(section, child(root, "Aufgaben"), "Pipeline", "Laden"), "Binär", "Datei");
			// The HTTP server connection becomes the provider's source; the URL parameters set
			// next belong to that source.
			provider.getEditController().setValue(section.getUIContext(), "fileSourceType", server);
			provider.getEditController().setValue(section.getUIContext(), "SourceURLParams", "id=1");
			DOMMain reopened = saveAndReopen(editor, DOMMain.Kind.SCRIPT, file);
			AbstractDOMNode read = child(child(child(reopened.getSection().getCurrentDOMRoot(), "Aufgaben"), "Laden"), "Datei");
			// After the round trip through the file, the parameters are expected to read back as
			// id=1.
			Object parameters = read.getEditController().getValue(reopened.getSection().getUIContext(), "SourceURLParams");
			reopened.close();
			return parameters;
		}));
	}

	/** A binary provider whose HTTP server is deleted loses its source, and the script saved then opens again. */
	@Test
	void binaryProviderDropsDeletedSource(@TempDir Path dir) throws Exception {
		File file = dir.resolve("binaer.lnscript").toFile();
		assertNull(onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			AbstractDOMNode root = section.getCurrentDOMRoot();
			AbstractDOMNode server = create(section, child(root, "Verbindungen"), "HTTP-Server", "Web");
			AbstractDOMNode provider = create(section, create(section, child(root, "Aufgaben"), "Pipeline", "Laden"), "Binär", "Datei");
			provider.getEditController().setValue(section.getUIContext(), "fileSourceType", server);
			// The delete confirmation is answered with Ja; the answer is arranged before Löschen
			// is chosen on the server.
			answerDialog("Löschen", "Ja");
			choose(section, server, "Löschen");
			DOMMain reopened = saveAndReopen(editor, DOMMain.Kind.SCRIPT, file);
			AbstractDOMNode read = child(child(child(reopened.getSection().getCurrentDOMRoot(), "Aufgaben"), "Laden"), "Datei");
			// null means the deleted server left the provider without a source, and the saved file
			// still opened.
			Object source = read.getEditController().getValue(reopened.getSection().getUIContext(), "fileSourceType");
			reopened.close();
			return source;
		}));
	}

	/** A row-to-column transformer behind a binary provider lets go of its key column when the source is removed, so the script still saves. */
	@Test
	void rowToColumnFollowsRemovedBinarySource(@TempDir Path dir) throws Exception {
		File file = dir.resolve("zeilen.lnscript").toFile();
		assertNull(onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			DOMUIContext ctx = section.getUIContext();
			AbstractDOMNode root = section.getCurrentDOMRoot();
			// A field of file-system connection type whose value points at /tmp/daten.bin; the
			// folder connection takes its configuration from it.
			InputFieldElement path = (InputFieldElement) create(section, child(root, "Variablen"), "Feld", "Pfad");
			path.setDataTypeBuilder(ctx, StaticDataTypeBuilder.getStaticDataTypeBuilder(FileSystemConnectionConfig.TYPE));
			path.setValue(FileSystemConnectionConfig.valueOf(FileURI.valueOf(URIPath.valueOf("/tmp/daten.bin"))));
			ConnectionElement folder = (ConnectionElement) create(section, child(root, "Verbindungen"), "Dateisystem", "Ordner");
			folder.setConnectionElement(ctx, path);
			PipelineElement pipeline = (PipelineElement) create(section, child(root, "Aufgaben"), "Pipeline", "Laden");
			AbstractDOMNode provider = create(section, pipeline, "Binär", "Datei");
			// The provider reads through the folder connection; this source is removed again after
			// the transformer has been set up.
			provider.getEditController().setValue(ctx, "fileSourceType", folder);
			RowToColumnTransformerElement rows = add(ctx, pipeline, new NewNodeConfiguration<>(
					RowToColumnTransformerElement.class, Text.valueOf("Zeilen zu Spalten"), Symbol.CHAPTER_16), "Spalten");
			// as the base column table does: the key and value columns are chosen, then announced
			List<RowToColumnBaseColumnContainer> base = rows.getEditController().getValue(ctx, "baseColumns");
			// Entry 0 is the key column and entry 1 the value column.
			base.get(0).setColumnName("Name");
			base.get(1).setColumnName("Content");
			rows.getEditController().setValue(ctx, "baseColumns", base);
			// Removing the source is the change the transformer must follow: its key column is
			// then expected to be cleared, and the script to save and open.
			provider.getEditController().setValue(ctx, "fileSourceType", null);
			DOMMain reopened = saveAndReopen(editor, DOMMain.Kind.SCRIPT, file);
			AbstractDOMNode read = child(child(child(reopened.getSection().getCurrentDOMRoot(), "Aufgaben"), "Laden"), "Spalten");
			List<RowToColumnBaseColumnContainer> readBase = read.getEditController().getValue(reopened.getSection().getUIContext(), "baseColumns");
			reopened.close();
			// null means the key column was let go; the value column's name is not checked.
			return readBase.get(0).getColumnName();
		}));
	}

	/** The pipeline "Kopieren" as the user builds it: reads the table "Quelle", removes duplicate names, fills "Ziel". */
	private static final class Copy {
		final DOMUIContext ctx;
		final Script script;
		final ScriptTableElement source;
		final ScriptTableElement target;
		final PipelineElement pipeline;
		/**
		 * The remove-duplicates step, kept so a test can act on it through the UI, as the debug
		 * test does.
		 */
		final RemoveDuplicatesTransformerElement unique;

		Copy(DOMExplorerDetailSection section) throws Exception {
			ctx = section.getUIContext();
			script = (Script) section.getCurrentDOMRoot();
			source = table(ctx, script, "Quelle", "name");
			target = table(ctx, script, "Ziel", "name");
			// Steps are added in the order they run: read "Quelle", remove duplicates, fill
			// "Ziel".
			pipeline = add(ctx, script.getTaskRoot(), PipelineElement.NEW_NODE_CONFIGURATION, "Kopieren");
			ScriptTableProviderElement provider = add(ctx, pipeline, ScriptTableProviderElement.NEW_NODE_CONFIGURATION, "Lesen");
			provider.getEditController().setValue(ctx, "scriptTableElement", source);
			unique = add(ctx, pipeline, new NewNodeConfiguration<>(
					RemoveDuplicatesTransformerElement.class, Text.valueOf("Duplikate entfernen"), Symbol.CHAPTER_16), "Eindeutig");
			// name is added to the element's own column list, which is then set back so the change
			// is announced.
			unique.getColumnList().add("name");
			unique.getEditController().setValue(ctx, "columnList", unique.getColumnList());
			FillScriptTableTransformerElement fill = add(ctx, pipeline, FillScriptTableTransformerElement.NEW_NODE_CONFIGURATION, "Schreiben");
			fill.getEditController().setValue(ctx, "scriptTableElement", target);
		}

		/** Runs the pipeline on the names (null: a row without one) as the designer runs a task; the names it wrote. */
		List<String> run(String... names) throws Exception {
			// Each run builds a new provider over the script; the source table is read, extended
			// by one row per name, and stored back.
			ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
			ScriptTable rows = data.getScriptTable(source.getElementID());
			for (String name : names) {
				MutableInputDataRow row = new MutableInputDataRow(rows.getMetaData());
				// A null name leaves the row's name unset instead of setting an empty text.
				if (name != null) {
					row.set("name", Text.valueOf(name));
				}
				rows.add(row);
			}
			data.setScriptTable(source.getElementID(), rows);
			ScriptEngine.createScriptDesignerEngine(ctx).executeScript(new StringBufferProcessLogger(), script, pipeline, data);
			List<String> result = new ArrayList<>();
			// The target's rows are read back in order, one name per row.
			for (InputDataRow row : data.getScriptTable(target.getElementID())) {
				result.add(row.getString("name"));
			}
			return result;
		}
	}

	/**
	 * Adds a table variable under the variable root with one Text column per given name, in the
	 * given order.
	 */
	private static ScriptTableElement table(DOMUIContext ctx, Script script, String name, String... columns) throws Exception {
		ScriptTableElement table = add(ctx, script.getVariableRootElement(), ScriptTableElement.NEW_NODE_CONFIG, name);
		ColumnConfiguration[] configurations = new ColumnConfiguration[columns.length];
		for (int i = 0; i < columns.length; i++) {
			configurations[i] = new ColumnConfiguration(columns[i], StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE));
		}
		table.setMetaData(ctx, new ColumnMetaData(configurations));
		return table;
	}
}
