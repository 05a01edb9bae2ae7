/*
 * Checks that lowering a module's language level marks a Java class node below it with an invalid
 * version, and that undoing the change makes the tree valid again. The IDE starts on the Swing
 * event thread. Nodes are built module, package, content folder, class, each by an action run
 * through the context's action handler. The level change and the undo go through the same handler.
 * Validation results arrive later, so awaitState polls each supplier until it shows the expected
 * state or ten seconds pass.
 */
package com.calnolio.common.ide.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEMain;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.ModuleNode;

import java.nio.file.Path;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 12 and 16: lowering a module's language level below what a node in it needs marks that node, and through it
 * the project, with an invalid version; undoing the change makes the tree valid again.
 */
class LanguageLevelValidationTest {

	@TempDir
	Path dir;

	private IDEPanel panel;
	private IDEContext context;
	private AbstractIDENode root;

	@BeforeEach
	void start() throws Exception {
		// Set before the IDE starts, so the IDE sees this test's fresh temporary directory as the
		// user's home.
		System.setProperty("user.home", dir.toString());
		// invokeAndWait blocks until the start has run, so panel is assigned before the next line
		// reads it.
		SwingUtilities.invokeAndWait(() -> panel = IDEMain.start(null));
		context = panel.getIDEContext();
		root = (AbstractIDENode) panel.propRootNode().get();
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}

	@Test
	void nodeNewerThanTheModuleLevelIsInvalidUntilUndone() throws Exception {
		AbstractIDENode module = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul1");
		AbstractIDENode pkg = create(module, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
		AbstractIDENode folder = create(pkg, IDENodeMetaInfo.NODE_ID_CONTENT_FOLDER_NODE, "quellen");
		AbstractIDENode javaClass = create(folder, IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE, "Rechner");
		// Baseline: the tree must be valid before the change, so the later INVALID_VERSION can
		// only come from the lowered level.
		awaitState(IDENodeValidationState.VALID, () -> root.getSubTreeValidationState().get());

		execute(new PropertyChangeAction(context, module, ModuleNode.PROPERTY_MODULE_LANGUAGE_LEVEL, IDEVersion.V1801));
		awaitState(IDENodeValidationState.INVALID_VERSION, () -> javaClass.propNodeValidationResult().get().getValidationState());
		awaitState(IDENodeValidationState.INVALID_VERSION, () -> root.getSubTreeValidationState().get());
		assertEquals(IDENodeValidationState.VALID, folder.propNodeValidationResult().get().getValidationState(),
				"a folder exists since the oldest version");

		// Reverts the property change, the last action the handler executed.
		context.getActionHandler().undoLastAction(context);
		awaitState(IDENodeValidationState.VALID, () -> root.getSubTreeValidationState().get());
	}

	private static void awaitState(IDENodeValidationState expected, Supplier<IDENodeValidationState> state)
			throws Exception {
		long end = System.currentTimeMillis() + 10_000;
		while (state.get() != expected && System.currentTimeMillis() < end) {
			// An empty task run with invokeAndWait returns only after the events queued before it,
			// so results posted to the event thread are handled before the next check.
			SwingUtilities.invokeAndWait(() -> { });
			Thread.sleep(20);
		}
		// Once the deadline passes, this assertion reports the state last seen.
		assertEquals(expected, state.get());
	}

	private AbstractIDENode create(AbstractIDENode parent, NodeID nodeID, String name) {
		IDENodeMetaInfo meta = IDENodeMetaInfo.getNodeMetaInfo(nodeID);
		execute(new CreateNodeAction.Builder().setParentKey(parent.createDashboardDataKey()).setNodeMetaInfo(meta)
				.setConfigurationContainer(new NewNodeConfigurationContainer(Identifier.valueOf(name), meta, parent))
				.build());
		// Looks the new node up by name among the parent's children. orElseThrow fails the test
		// when no child of that name exists right after the action.
		return parent.getChildren().stream().filter(n -> n.getName().stringValue().equals(name)).findFirst().orElseThrow();
	}

	private void execute(IDEAction action) {
		context.getActionHandler().executeAction(context, action);
	}
}
