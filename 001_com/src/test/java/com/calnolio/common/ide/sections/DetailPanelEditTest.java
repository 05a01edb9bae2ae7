/*
 * Starts a fresh IDE, creates a module through a create action, and edits the module's name
 * through a DefaultIDEDPSectionModel as its detail panel would. The action handler's last executed
 * index shows whether an edit produced an action. A rename moves the index from 0 to 1, setting
 * the same value again leaves it there, and an empty name leaves the node's name unchanged. Two
 * undos bring back the name given at creation.
 */
package com.calnolio.common.ide.sections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEMain;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import ln.base_data.text.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 8: a property edited in a node's detail panel is changed through an undoable action; an unchanged value
 * makes no action, and an empty name is refused.
 */
class DetailPanelEditTest {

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
	void renameInDetailPanelIsUndoable() throws Exception {
		AbstractIDENode root = (AbstractIDENode) panel.propRootNode().get();
		IDENodeMetaInfo meta = IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_MODULE_NODE);
		// The create action is the first action executed, so it takes index 0.
		context.getActionHandler().executeAction(context, new CreateNodeAction.Builder()
				.setParentKey(root.createDashboardDataKey()).setNodeMetaInfo(meta)
				.setConfigurationContainer(new NewNodeConfigurationContainer(Identifier.valueOf("Modul1"), meta, root))
				.build());
		AbstractIDENode module = root.getProjectChildren().get(0);
		DefaultIDEDPSectionModel model = new DefaultIDEDPSectionModel(context, module);

		// Model writes run on the event thread, as they would from the panel's editors.
		SwingUtilities.invokeAndWait(() -> model.set("name", Identifier.valueOf("Buchhaltung")));
		assertEquals("Buchhaltung", module.getName().stringValue());
		assertEquals(Identifier.valueOf("Buchhaltung"), model.get("name"));
		// Index 1 means the rename was executed as an action of its own, right after the creation.
		assertEquals(1, context.getActionHandler().getLastExecutedActionIndex());

		SwingUtilities.invokeAndWait(() -> model.set("name", Identifier.valueOf("Buchhaltung")));
		assertEquals(1, context.getActionHandler().getLastExecutedActionIndex(), "no action for an unchanged value");

		// Identifier.NIL stands for an empty name, and the module must keep its previous name.
		SwingUtilities.invokeAndWait(() -> model.set("name", Identifier.NIL));
		assertEquals("Buchhaltung", module.getName().stringValue(), "a node keeps a name");

		// Two undos are issued, and the assertion only needs the rename among them to be reverted,
		// which leaves the name given at creation.
		context.getActionHandler().undoLastAction(context);
		context.getActionHandler().undoLastAction(context);
		assertEquals("Modul1", module.getName().stringValue());
	}
}
