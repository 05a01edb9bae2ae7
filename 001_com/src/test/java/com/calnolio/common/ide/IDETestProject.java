package com.calnolio.common.ide;

import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;

/**
 * Builds a project in an IDE started on a new project, the way the user does: nodes are created and edited through
 * the IDE's undoable actions.
 */
public final class IDETestProject {

	private static boolean editOperationsRegistered;

	public final IDEPanel panel;
	public final IDEContext ctx;

	private IDETestProject(IDEPanel panel) {
		this.panel = panel;
		this.ctx = panel.getIDEContext();
	}

	/** Opens the IDE on a new project (on the event thread); the user's home should be a temporary folder. */
	public static IDETestProject start() throws InterruptedException, InvocationTargetException {
		// the edit operations of every node kind (the IDE's start does not register them yet)
		if (!editOperationsRegistered) {
			IDENodeMetaInfo.initEditControllerProperties();
			editOperationsRegistered = true;
		}
		IDEPanel[] panel = new IDEPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = IDEMain.start(null));
		return new IDETestProject(panel[0]);
	}

	public AbstractIDENode root() {
		return (AbstractIDENode) panel.propRootNode().get();
	}

	/** Creates a node of the kind under the parent, as the library's "new node" does. */
	@SuppressWarnings("unchecked")
	public <T extends AbstractIDENode> T create(AbstractIDENode parent, NodeID kind, String name) {
		IDENodeMetaInfo metaInfo = IDENodeMetaInfo.getNodeMetaInfo(kind);
		CreateNodeAction action = new CreateNodeAction(parent.createDashboardDataKey(), metaInfo,
				new NewNodeConfigurationContainer(Identifier.valueOf(name), metaInfo, parent), false, false);
		ctx.getActionHandler().executeAction(ctx, action);
		return (T) action.getCreatedNode(ctx);
	}

	/** Changes a property of the node, as its detail panel does. */
	public void set(IDENode node, String property, Object value) {
		ctx.getActionHandler().executeAction(ctx, new PropertyChangeAction(ctx, node, property, value));
	}

	/** Closes the IDE window. */
	public void close() throws InterruptedException, InvocationTargetException {
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}
}
