/*
 * Starts the IDE on a project that has one module with one dashboard panel, selects that panel,
 * and adds two label elements to it through create actions. A layout snapshot is taken after the
 * elements are added, after a property change sets the panel's layout type to horizontal, and
 * after that change is undone through the ACTION_UNDO listener. The expected sequence is vertical,
 * horizontal, vertical. The layout helper first drains pending event-thread work and validates the
 * window. It then gathers the visible labels of every preview perspective and compares their
 * positions in window coordinates.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.ContainerNodeLayoutConfiguration;
import com.calnolio.common.ide.perspective.IDEPerspective;
import com.calnolio.common.ide.perspective.preview.IDEPreviewPerspective;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import ln.base_data.text.Identifier;

import calnolio.api.dashboard.configuration.SwingContainerConfiguration.ContainerLayoutType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 18: the user puts two text elements into a dashboard panel (one below the other), switches the panel's layout
 * to side by side in its detail panel (an undoable property change) and undoes it; the preview shows each layout.
 */
class IDEPanelNodeTest {

	@TempDir
	Path dir;

	@Test
	void panelLaysOutItsElementsAsDesigned() throws Exception {
		// Nodes are built directly with a null first argument and wired into the tree before the
		// IDE starts, so no actions exist yet for undo.
		CheckoutNode project = CheckoutNode.DEFAULT.apply(Identifier.valueOf("Testprojekt"));
		ModuleNode module = new ModuleNode(null, IDETestStart.config("Modul1", IDENodeMetaInfo.NODE_ID_MODULE_NODE));
		project.addChild(null, module);
		module.addChild(null, new IDEPanelNode(null, IDETestStart.config("Startseite", IDENodeMetaInfo.NODE_ID_IDE_PANEL_NODE)));
		IDEPanel panel = IDETestStart.start(dir, project);
		IDEContext context = panel.getIDEContext();

		List<String> layouts = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			IDENode page = IDETestStart.node(panel, "Startseite");
			// The page becomes the current node before its elements are created, which is the
			// state the preview is read in.
			panel.propCurrentNode().set(page);
			for (String name : List.of("Umsatz", "Kosten")) {
				context.getActionHandler().executeAction(context, new CreateNodeAction(page.createDashboardDataKey(),
						IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_IDE_LABEL_NODE),
						IDETestStart.config(name, IDENodeMetaInfo.NODE_ID_IDE_LABEL_NODE), false, false));
			}
		});
		// layout is called from the test thread, because it uses invokeAndWait itself and cannot
		// run on the event thread.
		layouts.add(layout(panel));
		SwingUtilities.invokeAndWait(() -> context.getActionHandler().executeAction(context, new PropertyChangeAction(context,
				IDETestStart.node(panel, "Startseite"), ContainerNodeLayoutConfiguration.CONTAINER_LAYOUT_TYPE,
				ContainerLayoutType.HORIZONTAL)));
		layouts.add(layout(panel));
		// Undo goes through the listener registered under ACTION_UNDO, so it undoes the layout
		// change, which is the most recent action.
		SwingUtilities.invokeAndWait(() -> context.getAcceleratorManager().getActionListener("ACTION_UNDO")
				.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "ACTION_UNDO")));
		layouts.add(layout(panel));

		assertEquals(List.of("Umsatz über Kosten", "Umsatz neben Kosten", "Umsatz über Kosten"), layouts);
		IDETestStart.close(panel);
	}

	/** @return how the preview places the two labels: "A über B" or "A neben B" */
	private static String layout(IDEPanel panel) throws Exception {
		String[] result = new String[1];
		// An empty task returns only after every event queued before it has run, so preview
		// refreshes posted by the previous step are done before the labels are read.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> {
			Container window = SwingUtilities.getWindowAncestor(panel);
			// Validating lays out the window again, so the positions read below reflect the
			// current layout type.
			window.validate();
			List<JLabel> labels = new ArrayList<>();
			for (Iterator<IDEPerspective> it = panel.getPerspectiveIterator(); it.hasNext();) {
				IDEPerspective perspective = it.next();
				if (perspective instanceof IDEPreviewPerspective) {
					collect(perspective.getComponent(), labels);
				}
			}
			// Exactly two matching labels must be showing, or the position comparison would be
			// meaningless.
			assertEquals(2, labels.size(), "zwei Texte in der Vorschau");
			Point a = SwingUtilities.convertPoint(labels.get(0), 0, 0, window);
			Point b = SwingUtilities.convertPoint(labels.get(1), 0, 0, window);
			// Labels at (10,20) and (10,40) share x with a smaller y first, giving "Umsatz über
			// Kosten". At (10,20) and (80,20) they share y with a smaller x first, giving "Umsatz
			// neben Kosten". Any other placement yields " ? ", so the final list assertion fails
			// and shows the odd layout.
			result[0] = labels.get(0).getText() + (a.y == b.y && a.x < b.x ? " neben " : a.x == b.x && a.y < b.y ? " über " : " ? ")
					+ labels.get(1).getText();
		});
		return result[0];
	}

	private static void collect(Component component, List<JLabel> labels) {
		// Only showing labels with one of the two element texts are kept, which ignores hidden
		// components and any other labels in the preview.
		if (component instanceof JLabel && component.isShowing()
				&& List.of("Umsatz", "Kosten").contains(((JLabel) component).getText())) {
			labels.add((JLabel) component);
		}
		if (component instanceof Container) {
			// A depth-first walk adds labels in component-tree order, so labels.get(0) is the one
			// met first in that walk.
			for (Component child : ((Container) component).getComponents()) {
				collect(child, labels);
			}
		}
	}
}
