package com.calnolio.common.ide.perspective.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEPanelNode;
import com.calnolio.common.ide.perspective.IDEPerspective;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import ln.base_data.text.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 20: the preview shows the selected dashboard panel; a text element created in the panel (the undoable create
 * action the library runs) shows up in the preview at once, without selecting anything again.
 */
class IDEPreviewPerspectiveTest {

	@TempDir
	Path dir;

	@Test
	void previewShowsSelectedPanelAndFollowsEdits() throws Exception {
		CheckoutNode project = CheckoutNode.DEFAULT.apply(Identifier.valueOf("Testprojekt"));
		ModuleNode module = new ModuleNode(null, IDETestStart.config("Modul1", IDENodeMetaInfo.NODE_ID_MODULE_NODE));
		project.addChild(null, module);
		IDEPanelNode page = new IDEPanelNode(null, IDETestStart.config("Startseite", IDENodeMetaInfo.NODE_ID_IDE_PANEL_NODE));
		module.addChild(null, page);
		IDEPanel panel = IDETestStart.start(dir, project);

		List<List<String>> shown = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> panel.propCurrentNode().set(IDETestStart.node(panel, "Startseite")));
		SwingUtilities.invokeAndWait(() -> shown.add(labels(preview(panel).getComponent())));
		SwingUtilities.invokeAndWait(() -> {
			IDENode shownPage = IDETestStart.node(panel, "Startseite");
			panel.getIDEContext().getActionHandler().executeAction(panel.getIDEContext(),
					new CreateNodeAction(shownPage.createDashboardDataKey(),
							IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_IDE_LABEL_NODE),
							IDETestStart.config("Willkommen", IDENodeMetaInfo.NODE_ID_IDE_LABEL_NODE), false, false));
		});
		// the preview refreshes later on the event thread
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> shown.add(labels(preview(panel).getComponent())));

		assertEquals(List.of(), shown.get(0));
		assertEquals(List.of("Willkommen"), shown.get(1));
		IDETestStart.close(panel);
	}

	private static IDEPerspective preview(IDEPanel panel) {
		for (Iterator<IDEPerspective> it = panel.getPerspectiveIterator(); it.hasNext();) {
			IDEPerspective perspective = it.next();
			if (perspective instanceof IDEPreviewPerspective) {
				return perspective;
			}
		}
		throw new AssertionError("keine Vorschau");
	}

	/** @return the texts of the labels showing in {@code component} */
	private static List<String> labels(Component component) {
		List<String> texts = new ArrayList<>();
		if (component instanceof JLabel && component.isShowing() && !((JLabel) component).getText().isEmpty()) {
			texts.add(((JLabel) component).getText());
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				texts.addAll(labels(child));
			}
		}
		return texts;
	}
}
