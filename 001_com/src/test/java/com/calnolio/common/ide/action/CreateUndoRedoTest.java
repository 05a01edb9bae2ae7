package com.calnolio.common.ide.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEMain;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import ln.base_data.text.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 7 and 11: a node is created under the project as the library does it, through the action handler, and
 * undo and redo take it out and put it back.
 */
class CreateUndoRedoTest {

	@TempDir
	Path dir;

	private IDEPanel panel;
	private IDEContext context;

	@BeforeEach
	void start() throws Exception {
		System.setProperty("user.home", dir.toString());
		SwingUtilities.invokeAndWait(() -> panel = IDEMain.start(null));
		context = panel.getIDEContext();
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}

	@Test
	void createdModuleIsUndoneAndRedone() {
		AbstractIDENode root = (AbstractIDENode) panel.propRootNode().get();
		IDENodeMetaInfo meta = IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_MODULE_NODE);
		CreateNodeAction action = new CreateNodeAction.Builder()
				.setParentKey(root.createDashboardDataKey())
				.setNodeMetaInfo(meta)
				.setConfigurationContainer(new NewNodeConfigurationContainer(Identifier.valueOf("Modul1"), meta, root))
				.build();
		context.getActionHandler().executeAction(context, action);
		assertEquals(1, root.getProjectChildren().size());
		AbstractIDENode module = root.getProjectChildren().get(0);
		assertEquals("Modul1", module.getName().stringValue());
		assertEquals(0, context.getActionHandler().getLastExecutedActionIndex());

		context.getActionHandler().undoLastAction(context);
		assertEquals(0, root.getProjectChildren().size());
		assertEquals(-1, context.getActionHandler().getLastExecutedActionIndex());

		context.getActionHandler().redoNextAction(context);
		assertEquals(1, root.getProjectChildren().size());
		assertEquals(module.getUUID(), root.getProjectChildren().get(0).getUUID());
	}
}
