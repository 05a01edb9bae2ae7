package com.calnolio.common.dom.script.java;

import static com.calnolio.common.dom.base.UserSteps.create;
import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.script.ScriptDataProvider;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.classes.ClassElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.providers.JavaCodeProviderElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement;
import com.calnolio.common.dom.script.elements.transformers.FillScriptTableTransformerElement;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionException;

import org.junit.jupiter.api.Test;

/**
 * J23: Java code of a pipeline provider that uses a helper class of the script; both are compiled when the task runs.
 */
class JavaCodeTest {

	@Test
	void providerCodeUsesHelperClass() throws Exception {
		assertEquals(List.of("Hallo Welt", "Hallo Welt"), run("for (int i = 0; i < 2; i++) {\noutput.name = new Gruss().hello(\"Welt\");\noutput.write();\n}"));
	}

	@Test
	void codeThatDoesNotCompileFailsTheTask() {
		assertThrows(ScriptExecutionException.class, () -> run("output.name = new Gruss().hallo(\"Welt\");\noutput.write();"));
	}

	private static List<String> run(String doStartBody) throws Exception {
		return withEditor(DOMMain.Kind.SCRIPT, section -> {
			DOMUIContext ctx = section.getUIContext();
			Script script = (Script) section.getCurrentDOMRoot();
			// named in the creation dialog (issue 26.4)
			ClassElement helper = (ClassElement) create(section, script.getClassRoot(), "Klasse", "Gruss");
			JavaCode<?> classCode = helper.getEditController().getValue(ctx, "JavaCode");
			classCode.addMethodPart(new LocalMethodPart(Part.Editability.EDITABLE, Part.Visibility.PUBLIC, "String", "hello",
					"String name", null, "return \"Hallo \" + name;"), ctx);
			helper.getEditController().setValue(ctx, "JavaCode", classCode);

			ColumnMetaData columns = new ColumnMetaData(new ColumnConfiguration("name", StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)));
			ScriptTableElement target = add(ctx, script.getVariableRootElement(), ScriptTableElement.NEW_NODE_CONFIG, "Ziel");
			target.setMetaData(ctx, columns);
			PipelineElement pipeline = add(ctx, script.getTaskRoot(), PipelineElement.NEW_NODE_CONFIGURATION, "Erzeugen");
			JavaCodeProviderElement provider = add(ctx, pipeline, JavaCodeProviderElement.DEFAULT_CONFIGURATION, "Java");
			provider.setOutputMetaData(ctx, columns);
			JavaCode<?> code = provider.getEditController().getValue(ctx, "javaCode");
			((LocalMethodPart) code.getMethodPart("doStart")).setBody(doStartBody, ctx);
			FillScriptTableTransformerElement fill = add(ctx, pipeline, FillScriptTableTransformerElement.NEW_NODE_CONFIGURATION, "Schreiben");
			fill.getEditController().setValue(ctx, "scriptTableElement", target);

			// the background validation compiles the changed code: the run starts after it, as a user's does
			ctx.getNodeValidationManager().waitForValidation();
			ScriptDataProvider data = new ScriptDataProvider(script, new HashMap<>());
			ScriptEngine.createScriptDesignerEngine(ctx).executeScript(new StringBufferProcessLogger(), script, pipeline, data);
			List<String> result = new ArrayList<>();
			for (InputDataRow row : data.getScriptTable(target.getElementID())) {
				result.add(row.getString("name"));
			}
			return result;
		});
	}
}
