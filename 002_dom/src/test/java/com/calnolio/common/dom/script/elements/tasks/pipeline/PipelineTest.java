package com.calnolio.common.dom.script.elements.tasks.pipeline;

import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeConfiguration;
import com.calnolio.common.dom.script.ScriptDataProvider;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.providers.ScriptTableProviderElement;
import com.calnolio.common.dom.script.elements.transformers.FillScriptTableTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.RemoveDuplicatesTransformerElement;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.junit.jupiter.api.Test;

/**
 * J20/J21: a pipeline built as the user builds it (table provider, remove duplicates, fill table) and run as the
 * designer runs a task.
 */
class PipelineTest {

	@Test
	void tableProviderFeedsTransformersIntoTable() throws Exception {
		List<String> names = withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			ScriptTableElement source = table(ctx, script, "Quelle");
			ScriptTableElement target = table(ctx, script, "Ziel");
			PipelineElement pipeline = add(ctx, script.getTaskRoot(), PipelineElement.NEW_NODE_CONFIGURATION, "Kopieren");
			ScriptTableProviderElement provider = add(ctx, pipeline, ScriptTableProviderElement.NEW_NODE_CONFIGURATION, "Lesen");
			provider.getEditController().setValue(ctx, "scriptTableElement", source);
			RemoveDuplicatesTransformerElement unique = add(ctx, pipeline, new NewNodeConfiguration<>(
					RemoveDuplicatesTransformerElement.class, Text.valueOf("Duplikate entfernen"), Symbol.CHAPTER_16), "Eindeutig");
			unique.getColumnList().add("name");
			unique.getEditController().setValue(ctx, "columnList", unique.getColumnList());
			FillScriptTableTransformerElement fill = add(ctx, pipeline, FillScriptTableTransformerElement.NEW_NODE_CONFIGURATION, "Schreiben");
			fill.getEditController().setValue(ctx, "scriptTableElement", target);

			ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
			ScriptTable rows = data.getScriptTable(source.getElementID());
			for (String name : new String[] { "b", "a", "b" }) {
				MutableInputDataRow row = new MutableInputDataRow(rows.getMetaData());
				row.set("name", Text.valueOf(name));
				rows.add(row);
			}
			data.setScriptTable(source.getElementID(), rows);
			ScriptEngine.createScriptDesignerEngine(ctx).executeScript(new StringBufferProcessLogger(), script, pipeline, data);
			List<String> result = new ArrayList<>();
			for (InputDataRow row : data.getScriptTable(target.getElementID())) {
				result.add(row.getString("name"));
			}
			return result;
		});
		assertEquals(List.of("b", "a"), names);
	}

	private static ScriptTableElement table(DOMUIContext ctx, Script script, String name) throws Exception {
		ScriptTableElement table = add(ctx, script.getVariableRootElement(), ScriptTableElement.NEW_NODE_CONFIG, name);
		table.setMetaData(ctx, new ColumnMetaData(new ColumnConfiguration("name", StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
		return table;
	}
}
