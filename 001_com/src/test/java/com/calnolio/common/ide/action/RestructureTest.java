/*
 * Each test opens the IDE on a new project in a temporary home and disposes the window afterwards.
 * Nodes are created with CreateNodeAction through the action handler, so every change, including
 * creation, sits in the undo history. The first test deletes, sorts and moves nodes, undoes each
 * step, and compares the child names in order. The second test moves a field that a label uses for
 * its visibility and usability references into another module, then checks that both references
 * give the field's key.
 */
package com.calnolio.common.ide.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEMain;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.DefaultIDENodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 9: delete, sort and move go through the action handler as the explorer actions hand them over, and each is
 * undone to the former tree.
 */
class RestructureTest {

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
		// Disposes the window directly, not through the WINDOW_CLOSING event that other tests send
		// to have the settings and project saved.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}

	@Test
	void deleteSortAndMoveAreUndone() {
		// B is created before A, so the order B, A, C is unsorted and the sort has something to
		// change.
		AbstractIDENode b = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "B");
		AbstractIDENode a = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "A");
		AbstractIDENode c = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "C");
		AbstractIDENode pkg = create(b, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");

		// The selection is passed as a mutable ArrayList rather than the immutable List.of.
		execute(new DeleteNodesAction(new ArrayList<>(List.of(a)), true));
		assertEquals(List.of("B", "C"), names(root));
		undo();
		// Undo puts A back at index 1, between B and C, not at the end.
		assertEquals(List.of("B", "A", "C"), names(root), "the deleted node returns to its place");

		// The target order is given explicitly as A, B, C.
		execute(new SortNodesAction(root, NodeLocation.STRUCTURE, List.of(a, b, c)));
		assertEquals(List.of("A", "B", "C"), names(root));
		undo();
		assertEquals(List.of("B", "A", "C"), names(root));

		// Moves the package from B, its parent, to C.
		execute(new MoveNodeAction(pkg, c));
		assertEquals(List.of(), names(b));
		assertEquals(List.of("paket"), names(c));
		// The node's own parent link follows the move, not only the children lists.
		assertEquals(c, pkg.getParent());
		undo();
		assertEquals(List.of("paket"), names(b));
		assertEquals(List.of(), names(c));
	}

	@Test
	void movedFieldStaysReferencedForVisibilityAndUsability() {
		IDETestProject ide = IDETestProject.of(panel);
		AbstractIDENode a = ide.create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "A");
		AbstractIDENode b = ide.create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "B");
		IDEFieldNode field = ide.create(a, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Schalter");
		AbstractIDENode page = ide.create(a, IDENodeMetaInfo.NODE_ID_IDE_PANEL_NODE, "Startseite");
		AbstractLayoutableIDENode<?, ?, ?> text = ide.create(page, IDENodeMetaInfo.NODE_ID_IDE_LABEL_NODE, "Hinweis");
		// Both references are set through PropertyChangeAction, as the detail panel does, so they
		// hold the field before the move.
		ide.set(text, DefaultIDENodeLayoutConfiguration.VISIBILITY_REFERENCE, field);
		ide.set(text, DefaultIDENodeLayoutConfiguration.USABILITY_REFERENCE, field);

		execute(new MoveNodeAction(field, b));

		// The key is taken from the field after the move, so this checks that the references match
		// the field where it now is.
		assertEquals(field.createDashboardDataKey(), text.getLayoutConfiguration().getVisibility().getReferenceKey());
		assertEquals(field.createDashboardDataKey(), text.getLayoutConfiguration().getUsability().getReferenceKey());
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

	/**
	 * Going through the action handler is what records the action for undoLastAction.
	 */
	private void execute(IDEAction action) {
		context.getActionHandler().executeAction(context, action);
	}

	private void undo() {
		context.getActionHandler().undoLastAction(context);
	}

	/**
	 * Child names in their current order, so the assertions check order as well as membership.
	 */
	private static List<String> names(AbstractIDENode parent) {
		return parent.getProjectChildren().stream().map(n -> n.getName().stringValue()).collect(Collectors.toList());
	}
}
