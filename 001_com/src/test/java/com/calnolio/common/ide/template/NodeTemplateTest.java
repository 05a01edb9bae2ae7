package com.calnolio.common.ide.template;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEMain;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.PasteNodeTemplateAction;
import com.calnolio.common.ide.action.useractions.NodeTemplateAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.template.tree.AbstractTemplateTreeElement;
import com.calnolio.common.ide.template.tree.NodeTemplateTreeElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 15: a node template is made from a selected package through the template action and its dialog, outlives a
 * restart with the user settings, and pasting it under a module of the new session creates the package there.
 */
class NodeTemplateTest {

	@TempDir
	Path dir;

	private IDEPanel panel;
	private IDEContext context;
	private AbstractIDENode root;

	@Test
	void templateMadeFromANodeIsKeptAndPastedAsANewNode() throws Exception {
		System.setProperty("user.home", dir.toString());
		start();
		AbstractIDENode module = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul1");
		AbstractIDENode pkg = create(module, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");

		SwingUtilities.invokeAndWait(() -> {
			panel.propCurrentNode().set(pkg);
			panel.propSelectedNodes().set(List.of(pkg));
			Timer okPresser = new Timer(100, e -> pressOK());
			okPresser.start();
			ActionListener action = (ActionListener) context.getAcceleratorManager()
					.getKeyStrokeConfiguration(NodeTemplateAction.ACTION_KEY).getActionListener();
			action.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, NodeTemplateAction.ACTION_KEY));
			okPresser.stop();
		});
		assertEquals(1, templates().size());
		close();

		start();
		List<AbstractTemplateTreeElement> kept = templates();
		assertEquals(1, kept.size());
		AbstractIDENode target = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul2");
		execute(new PasteNodeTemplateAction(context, target, (NodeTemplateTreeElement) kept.get(0)));
		assertEquals(List.of("paket"), target.getProjectChildren().stream().map(n -> n.getName().stringValue())
				.collect(Collectors.toList()));
		close();
	}

	private List<AbstractTemplateTreeElement> templates() {
		return context.getTemplateManager().getRoot().getChildren().stream()
				.filter(NodeTemplateTreeElement.class::isInstance).collect(Collectors.toList());
	}

	/** Presses OK in the new-template dialog once it shows. */
	private static void pressOK() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				AbstractButton ok = findOK(window);
				if (ok != null) {
					ok.doClick();
				}
			}
		}
	}

	private static AbstractButton findOK(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton found = findOK((Container) c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void start() throws Exception {
		SwingUtilities.invokeAndWait(() -> panel = IDEMain.start(null));
		context = panel.getIDEContext();
		root = (AbstractIDENode) panel.propRootNode().get();
	}

	private void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Window window = SwingUtilities.getWindowAncestor(panel);
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		});
	}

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
}
