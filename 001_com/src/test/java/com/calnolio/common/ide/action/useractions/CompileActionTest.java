package com.calnolio.common.ide.action.useractions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.java.DynamicIDEJavaEnvironment;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.java.AbstractJavaMethodNode;
import com.calnolio.common.ide.nodes.java.JavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaMethodNode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import ln.base_data.text.VarChar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compiling the project: the Java classes of the project are compiled, and the project's class loader gives their
 * code.
 */
class CompileActionTest {

	@TempDir
	Path dir;

	@Test
	void compiledClassRunsItsMethodBody() throws Exception {
		IDETestProject ide = start();
		JavaMethodNode method = (JavaMethodNode) IDETestStart.node(ide.panel, "pruefen");
		// The body throws, so its result can be read back as the exception message; "Summe 42"
		// shows that the expression was compiled and evaluated rather than kept as text.
		ide.set(method, AbstractJavaMethodNode.PROPERTY_BODY, VarChar.valueOf("throw new IllegalStateException(\"Summe \" + (20 + 22));"));

		assertEquals("Summe 42", compileAndRun(ide));
	}

	/** A body typed into the method's open code editor reaches the method once the user pauses, without leaving it. */
	@Test
	void bodyTypedIntoTheOpenEditorRuns() throws Exception {
		IDETestProject ide = start();
		// Making the method the current node opens its code editor.
		SwingUtilities.invokeAndWait(() -> ide.panel.propCurrentNode().set(IDETestStart.node(ide.panel, "pruefen")));
		// the editor saves 3 seconds after it is shown and after each pause in typing
		Thread.sleep(3500);
		SwingUtilities.invokeAndWait(() -> IDETestStart.all(ide.panel, Editor.class).stream().filter(e -> e.isShowing() && e.isEditable())
				.findFirst().orElseThrow().replaceSelection("throw new IllegalStateException(\"getippt\");"));
		// This second wait covers the save after the typing pause, with a 500 ms margin over the 3
		// second delay.
		Thread.sleep(3500);
		// An empty task on the event thread runs only after every event queued before it, so the
		// save has been handled before compiling starts.
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals("getippt", compileAndRun(ide));
	}

	/** Opens the IDE on a new project with the method "pruefen" of class "rechnen.Rechner" in module "Modul". */
	private IDETestProject start() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
		PackageNode pack = ide.create(module, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "rechnen");
		JavaClassNode type = ide.create(pack, IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE, "Rechner");
		ide.create(type, IDENodeMetaInfo.NODE_ID_JAVA_METHOD_NODE, "pruefen");
		return ide;
	}

	/** Compiles the project, closes the IDE and runs "pruefen"; @return the message of what it throws */
	private static String compileAndRun(IDETestProject ide) throws Exception {
		JavaClassNode type = (JavaClassNode) IDETestStart.node(ide.panel, "Rechner");
		CompileAction.compile(ide.ctx);
		// The environment is taken before closing; its class loader is still used after the IDE
		// has closed.
		DynamicIDEJavaEnvironment environment = ((IDERootNode) ide.root()).getJavaEnvironment();
		ide.close();

		assertEquals(DynamicIDEJavaEnvironment.CompilationState.VALID, environment.getState());
		// Project classes are loaded by node UUID, not by Java name, so the name is checked
		// separately.
		Class<?> compiled = ((DynamicIDEJavaEnvironment.ProjectClassLoader) environment.getProjectClassLoader()).loadClass(type.getUUID());
		assertEquals("rechnen.Rechner", compiled.getName());
		Method pruefen = compiled.getDeclaredMethod("pruefen");
		pruefen.setAccessible(true);
		// This handles a generated method whether it is static or not; an instance method needs a
		// no-argument constructor.
		Object instance = Modifier.isStatic(pruefen.getModifiers()) ? null : compiled.getDeclaredConstructor().newInstance();
		// Reflection wraps whatever the body throws, so getCause gives back the body's own
		// exception.
		InvocationTargetException thrown = assertThrows(InvocationTargetException.class, () -> pruefen.invoke(instance));
		return thrown.getCause().getMessage();
	}
}
