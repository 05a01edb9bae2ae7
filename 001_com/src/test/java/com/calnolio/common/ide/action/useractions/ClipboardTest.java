/*
 * Each test opens the IDE on a new project in a temporary home and disposes the window afterwards.
 * The first test copies a package from one module and pastes it into the other. Both modules then
 * hold "paket", and the pasted node has a new UUID; undo removes it. The test then cuts the
 * original and pastes it, which moves it with its UUID unchanged. The second test copies a module
 * and checks that no paste action is built for a package as the target.
 */
package com.calnolio.common.ide.action.useractions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEMain;
import com.calnolio.common.ide.IDENodeClipboardContent;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import ln.modeling.node.NodeID;
import ln.base_data.text.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 10: copied nodes are pasted as new nodes, cut nodes are moved; a paste where the node kind may not go is
 * refused.
 */
class ClipboardTest {

	@TempDir
	Path dir;

	/**
	 * Set anew before each test by start.
	 */
	private IDEPanel panel;
	private IDEContext context;
	private AbstractIDENode root;

	@BeforeEach
	void start() throws Exception {
		System.setProperty("user.home", dir.toString());
		// A null file opens the IDE on a new, empty project.
		SwingUtilities.invokeAndWait(() -> panel = IDEMain.start(null));
		context = panel.getIDEContext();
		root = (AbstractIDENode) panel.propRootNode().get();
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}

	@Test
	void copyPastesANewNodeAndCutMovesIt() {
		AbstractIDENode first = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul1");
		AbstractIDENode second = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul2");
		AbstractIDENode pkg = create(first, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");

		// Puts the package on the clipboard as a copy; paste reads it back through the node
		// manager.
		new IDENodeClipboardContent(context, IDENodeClipboardContent.TYPE_COPY, List.of(pkg)).toClipboard(context.getNodeManager());
		execute(paste(second));
		assertEquals(List.of("paket"), names(first));
		assertEquals(List.of("paket"), names(second));
		// A different UUID shows the paste made a new node instead of reusing the original.
		assertNotEquals(pkg.getUUID(), second.getProjectChildren().get(0).getUUID());
		// Undo removes only the pasted copy; the original stays under the first module.
		context.getActionHandler().undoLastAction(context);
		assertEquals(List.of(), names(second));

		// The cut replaces the earlier copy on the clipboard.
		new IDENodeClipboardContent(context, IDENodeClipboardContent.TYPE_CUT, List.of(pkg)).toClipboard(context.getNodeManager());
		execute(paste(second));
		assertEquals(List.of(), names(first));
		// The same UUID under the second module shows the original node was moved, not copied.
		assertEquals(pkg.getUUID(), second.getProjectChildren().get(0).getUUID());
	}

	@Test
	void pasteWhereTheKindMayNotGoIsRefused() {
		AbstractIDENode module = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul1");
		AbstractIDENode pkg = create(module, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");

		new IDENodeClipboardContent(context, IDENodeClipboardContent.TYPE_COPY, List.of(module)).toClipboard(context.getNodeManager());
		// createPasteAction gives null, rather than an action that fails, when the copied kind may
		// not go under the target.
		assertNull(paste(pkg), "a module does not go into a package");
	}

	/**
	 * The two method references read the clipboard's node kind and content, which
	 * createPasteAction uses to build the action for the target.
	 */
	private IDEAction paste(AbstractIDENode target) {
		return PasteElementAction.createPasteAction(context, target, IDENodeClipboardContent::getMetaInfo,
				IDENodeClipboardContent::fromClipboard);
	}

	/**
	 * Returns the parent's last project child, which assumes the created node is appended at the
	 * end.
	 */
	private AbstractIDENode create(AbstractIDENode parent, NodeID nodeID, String name) {
		IDENodeMetaInfo meta = IDENodeMetaInfo.getNodeMetaInfo(nodeID);
		execute(new CreateNodeAction.Builder().setParentKey(parent.createDashboardDataKey()).setNodeMetaInfo(meta)
				.setConfigurationContainer(new NewNodeConfigurationContainer(Identifier.valueOf(name), meta, parent))
				.build());
		List<AbstractIDENode> children = parent.getProjectChildren();
		return children.get(children.size() - 1);
	}

	private void execute(IDEAction action) {
		context.getActionHandler().executeAction(context, action);
	}

	/**
	 * Child names in their current order, so an empty list means the node has no project children.
	 */
	private static List<String> names(AbstractIDENode parent) {
		return parent.getProjectChildren().stream().map(n -> n.getName().stringValue()).collect(Collectors.toList());
	}
}
