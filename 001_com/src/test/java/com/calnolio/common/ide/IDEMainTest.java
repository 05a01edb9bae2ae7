/*
 * Writes a project with one module into a temporary home folder and opens the IDE on that file on
 * the Swing event thread. It then checks that the explorer's tree table has the saved project as
 * its root, that the single module is its only child, and that the first level is expanded. Next
 * it closes the window through a closing event and checks two results: the settings file in the
 * home folder is not empty, and the project file reads back with the same UUID. One-element arrays
 * carry values out of the event-thread lambdas, because captured locals must be effectively final.
 */
package com.calnolio.common.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import ln.base_data.DataUtils;
import ln.base_data.text.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the IDE on a project file with one module and checks the tree the explorer shows; closing the window
 * saves the settings and the project.
 */
class IDEMainTest {

	@TempDir
	Path dir;

	@Test
	void opensProjectFileWithItsTree() throws Exception {
		// The IDE's home becomes the temporary folder, so the ".ide-settings" file checked after
		// closing is written there.
		System.setProperty("user.home", dir.toString());
		File file = dir.resolve("projekt.ide").toFile();
		CheckoutNode project = CheckoutNode.DEFAULT.apply(Identifier.valueOf("Testprojekt"));
		// The module gets a fresh UUID, and the project's UUID is the one the reread file must
		// match at the end.
		project.addChild(null, new ModuleNode(null, new NewNodeConfigurationContainer(DataUtils.createUUID(),
				Identifier.valueOf("Modul1"), IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_MODULE_NODE))));
		IDEMain.saveProject(file, project, RevisionID.EMPTY);

		IDEPanel[] panel = new IDEPanel[1];
		LNTreeTable[] tree = new LNTreeTable[1];
		// Swing components are built and searched on the event thread; invokeAndWait blocks until
		// both steps are done, so the arrays are filled when it returns.
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = IDEMain.start(file);
			tree[0] = find(panel[0].getExplorerPerspective().getComponent(), LNTreeTable.class);
		});
		Object root = tree[0].getModel().getRoot();
		// The tree's model root must be the very object the panel holds as its root node, not an
		// equal copy.
		assertSame(panel[0].propRootNode().get(), root);
		assertEquals(project.getUUID(), ((IDENode) root).getUUID());
		assertEquals(1, tree[0].getModel().getChildCount(root));
		assertEquals("Modul1", ((IDENode) tree[0].getModel().getChild(root, 0)).getName().stringValue());
		// the tree opens its first level after the start, on the event thread
		Object[] firstRow = new Object[1];
		// Row 0 is the root, and row 1 exists only once the root is expanded, so reading row 1
		// shows the first level was opened.
		SwingUtilities.invokeAndWait(() -> firstRow[0] = tree[0].getPathForRow(1).getLastPathComponent());
		assertSame(tree[0].getModel().getChild(root, 0), firstRow[0]);

		// A WINDOW_CLOSING event runs the window's close handling as a user's click would; the
		// file checks below depend on that handling.
		SwingUtilities.invokeAndWait(() -> {
			Window window = SwingUtilities.getWindowAncestor(panel[0]);
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});
		assertTrue(dir.resolve(".ide-settings").toFile().length() > 0);
		IDENode reread = IDESerializationUtil.readExecutable(file).getProjectNode();
		assertEquals(project.getUUID(), reread.getUUID());
	}

	/**
	 * Depth-first search that returns the first component of the type in pre-order, or null if the
	 * subtree has none.
	 */
	private static <T> T find(Component component, Class<T> type) {
		if (type.isInstance(component)) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
