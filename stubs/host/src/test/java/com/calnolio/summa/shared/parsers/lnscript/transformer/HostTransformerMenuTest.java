package com.calnolio.summa.shared.parsers.lnscript.transformer;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.saveAndReopen;
import static com.calnolio.common.dom.base.section.NewNodes.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.script.ScriptDataProvider;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement;
import com.calnolio.common.dom.script.elements.transformers.RemoveDuplicatesTransformerElement;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;
import com.calnolio.summa.shared.parsers.lnscript.drilldown.FI_LoadAccountLinesTransformerElement;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import ln.base_data.text.Text;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The transformer menu of a pipeline with a provider, with the host's transformers (their stand-ins):
 * transformers added through it run into the target table, and a host transformer is saved and read back.
 */
class HostTransformerMenuTest {

	@Test
	void transformersFromThePipelineMenu(@TempDir File dir) throws Exception {
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.SCRIPT, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			ScriptTableElement source = table(ctx, script, "Quelle");
			ScriptTableElement target = table(ctx, script, "Ziel");
			AbstractDOMNode pipeline = create(section, script.getTaskRoot(), "Pipeline", "Kopieren");
			create(section, pipeline, "Tabelle (DE:Darstellung)", "Lesen").getEditController().setValue(ctx, "scriptTableElement", source);
			RemoveDuplicatesTransformerElement unique = (RemoveDuplicatesTransformerElement) create(section, pipeline, "Duplikate entfernen", "Eindeutig");
			unique.getColumnList().add("name");
			create(section, pipeline, "Kontozeilen laden", "Konten");
			create(section, pipeline, "Tabelle (DE:Darstellung)", "Schreiben").getEditController().setValue(ctx, "scriptTableElement", target);

			ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
			ScriptTable rows = data.getScriptTable(source.getElementID());
			rows.addAll(List.of(row(rows, "b"), row(rows, "a"), row(rows, "b")));
			data.setScriptTable(source.getElementID(), rows);
			ScriptEngine.createScriptDesignerEngine(ctx).executeScript(new StringBufferProcessLogger(), script, (PipelineElement) pipeline, data);
			ScriptTable written = data.getScriptTable(target.getElementID());
			assertEquals(List.of("b", "a"), List.of(written.get(0).getString("name"), written.get(1).getString("name")));
			assertEquals(2, written.size());

			DOMMain reopened = saveAndReopen(editor, DOMMain.Kind.SCRIPT, new File(dir, "pipeline.lnscript"));
			Script read = (Script) reopened.getSection().getCurrentDOMRoot();
			assertInstanceOf(FI_LoadAccountLinesTransformerElement.class, child(child(read.getTaskRoot(), "Kopieren"), "Konten"));
			reopened.close();
			return null;
		});
	}

	private static MutableInputDataRow row(ScriptTable rows, String name) {
		MutableInputDataRow row = new MutableInputDataRow(rows.getMetaData());
		row.set("name", Text.valueOf(name));
		return row;
	}

	private static ScriptTableElement table(DOMUIContext ctx, Script script, String name) throws Exception {
		ScriptTableElement table = add(ctx, script.getVariableRootElement(), ScriptTableElement.NEW_NODE_CONFIG, name);
		table.setMetaData(ctx, new ColumnMetaData(new ColumnConfiguration("name", StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
		return table;
	}
}
