package com.calnolio.common.ide;

import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.perspective.IDEPerspective;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import ln.base_data.DataUtils;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;

/**
 * For the tests: starts the IDE through {@link IDEMain#start} on a project file with the given modules.
 */
public final class IDETestStart {

	private IDETestStart() {
	}

	/** Writes a project with one module per name into {@code dir} and opens the IDE on it (home is {@code dir}). */
	public static IDEPanel start(Path dir, String... moduleNames) throws Exception {
		CheckoutNode project = CheckoutNode.DEFAULT.apply(Identifier.valueOf("Testprojekt"));
		for (String name : moduleNames) {
			// Modules are added directly under the project, in the order given.
			project.addChild(null, new ModuleNode(null, config(name, IDENodeMetaInfo.NODE_ID_MODULE_NODE)));
		}
		return start(dir, project);
	}

	/** Writes {@code project} into {@code dir} and opens the IDE on it (home is {@code dir}). */
	public static IDEPanel start(Path dir, CheckoutNode project) throws Exception {
		// user.home is set for the whole JVM, so the settings land in dir and later IDE starts
		// read from there.
		System.setProperty("user.home", dir.toString());
		File file = dir.resolve("projekt.ide").toFile();
		// The project is written to the file first, so the IDE loads it the way a user's file
		// would be opened.
		IDEMain.saveProject(file, project, RevisionID.EMPTY);
		return reopen(dir);
	}

	/** Opens the IDE again on the project file in {@code dir} (as it was saved when the window closed). */
	public static IDEPanel reopen(Path dir) throws Exception {
		File file = dir.resolve("projekt.ide").toFile();
		IDEPanel[] panel = new IDEPanel[1];
		// IDEMain.start runs on the event thread; the array carries the panel out of the lambda.
		SwingUtilities.invokeAndWait(() -> panel[0] = IDEMain.start(file));
		return panel[0];
	}

	/** @return the configuration of a new node of kind {@code id} named {@code name} */
	public static NewNodeConfigurationContainer config(String name, NodeID id) {
		// Each call makes a new UUID, so two nodes with the same name are still distinct.
		return new NewNodeConfigurationContainer(DataUtils.createUUID(), Identifier.valueOf(name),
				IDENodeMetaInfo.getNodeMetaInfo(id));
	}

	/** @return the node of the open project named {@code name} */
	public static IDENode node(IDEPanel panel, String name) {
		// Tree order, root included; with duplicate names the first one found is returned.
		for (Iterator<IDENode> it = IDENode.getTreeIterator((IDENode) panel.propRootNode().get()); it.hasNext();) {
			IDENode node = it.next();
			if (node.getName().stringValue().equals(name)) {
				return node;
			}
		}
		throw new AssertionError("kein Knoten " + name);
	}

	/** Closes the IDE's window. */
	public static void close(IDEPanel panel) throws Exception {
		// Disposing does not send WINDOW_CLOSING, so the project and settings are not saved.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}

	/** @return the first component of {@code type} in {@code component} */
	public static <T> T find(Component component, Class<T> type) {
		// Depth-first, the component itself first; null if nothing matches.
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

	/** @return the IDE's perspective of {@code type} */
	public static IDEPerspective perspective(IDEPanel panel, Class<? extends IDEPerspective> type) {
		for (Iterator<IDEPerspective> it = panel.getPerspectiveIterator(); it.hasNext();) {
			IDEPerspective perspective = it.next();
			if (type.isInstance(perspective)) {
				return perspective;
			}
		}
		throw new AssertionError("keine " + type.getSimpleName());
	}

	/** @return the components of {@code type} in {@code component} */
	public static <T> List<T> all(Component component, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				// Collects every match in depth-first order, not only the first.
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/** @return the texts of the labels showing in {@code component} */
	public static List<String> labels(Component component) {
		// Hidden labels and labels with empty text are left out.
		return all(component, JLabel.class).stream().filter(label -> label.isShowing() && !label.getText().isEmpty())
				.map(JLabel::getText).collect(Collectors.toList());
	}
}
