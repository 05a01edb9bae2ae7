package com.calnolio.common.ide;

import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import com.calnolio.common.ide.execution.ExecutableIDEExternalAccessManager;
import com.calnolio.common.ide.execution.RuntimeEnvironment;
import com.calnolio.common.ide.execution.configuration.DialogExecutionConfiguration;
import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.external.IDECommunicationHandler;
import com.calnolio.common.ide.io.DefaultIDEExecutionContext;
import com.calnolio.common.ide.nodes.mainclasses.DashboardHandler;
import com.calnolio.common.ide.nodes.mainclasses.FormPanelHandler;
import com.calnolio.common.ide.nodes.mainclasses.IDERunnable;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

import javax.swing.SwingUtilities;

import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

/**
 * Builds a project in an IDE started on a new project, the way the user does: nodes are created and edited through
 * the IDE's undoable actions.
 */
public final class IDETestProject {

	public final IDEPanel panel;
	public final IDEContext ctx;

	private IDETestProject(IDEPanel panel) {
		this.panel = panel;
		this.ctx = panel.getIDEContext();
	}

	/** Opens the IDE on a new project (on the event thread); the user's home should be a temporary folder. */
	public static IDETestProject start() throws InterruptedException, InvocationTargetException {
		IDEPanel[] panel = new IDEPanel[1];
		// IDEMain.start must run on the event thread; null opens a new project.
		SwingUtilities.invokeAndWait(() -> panel[0] = IDEMain.start(null));
		return new IDETestProject(panel[0]);
	}

	/** Builds on an IDE started otherwise, e.g. on a project file by {@link IDETestStart}. */
	public static IDETestProject of(IDEPanel panel) {
		return new IDETestProject(panel);
	}

	public AbstractIDENode root() {
		return (AbstractIDENode) panel.propRootNode().get();
	}

	/** Creates a node of the kind under the parent, as the library's "new node" does. */
	@SuppressWarnings("unchecked")
	public <T extends AbstractIDENode> T create(AbstractIDENode parent, NodeID kind, String name) {
		IDENodeMetaInfo metaInfo = IDENodeMetaInfo.getNodeMetaInfo(kind);
		// The action is built from the parent's dashboard key and goes through the action handler,
		// so it joins the undo history.
		CreateNodeAction action = new CreateNodeAction(parent.createDashboardDataKey(), metaInfo,
				new NewNodeConfigurationContainer(Identifier.valueOf(name), metaInfo, parent), false, false);
		ctx.getActionHandler().executeAction(ctx, action);
		// A null created node fails the test with its name. The cast is unchecked, so a T that
		// does not fit the kind fails only where the caller uses the result.
		return (T) Objects.requireNonNull(action.getCreatedNode(ctx), "not created: " + name);
	}

	/** Changes a property of the node, as its detail panel does. */
	public void set(IDENode node, String property, Object value) {
		// Going through the action handler makes the change undoable like an edit in the detail
		// panel.
		ctx.getActionHandler().executeAction(ctx, new PropertyChangeAction(ctx, node, property, value));
	}

	/**
	 * The execution context a client runs the open project in, headless, with the given values of fields and tables.
	 */
	public DefaultIDEExecutionContext executionContext(@Nullable IDERunnable program, DataProvider data) {
		// Empty environment configuration, no communication handler, headless dashboard and form
		// handlers, and an empty process logger.
		RuntimeEnvironment environment = new RuntimeEnvironment(new ExecutableIDEExternalAccessManager(EnvironmentConfiguration.EMPTY),
				IDECommunicationHandler.NO_COMMUNICATION_HANDLER, new DialogExecutionConfiguration(), data,
				DashboardHandler.HEAD_LESS, FormPanelHandler.HEAD_LESS, ProcessLogger.EMPTY, false);
		// The open root has to be a ProjectNode, or this cast fails.
		return new DefaultIDEExecutionContext(environment, program, (ProjectNode) root());
	}

	/** Closes the IDE window as the user does: a project opened from a file is written back to it. */
	public void closeAndSave() throws InterruptedException, InvocationTargetException {
		// WINDOW_CLOSING runs the window's close handling, which writes the project back.
		// Disposing in close skips that.
		SwingUtilities.invokeAndWait(() -> {
			Window window = SwingUtilities.getWindowAncestor(panel);
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});
	}

	/** Closes the IDE window. */
	public void close() throws InterruptedException, InvocationTargetException {
		// Only disposes the window; nothing is written back.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}
}
