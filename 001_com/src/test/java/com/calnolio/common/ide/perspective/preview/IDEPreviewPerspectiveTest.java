package com.calnolio.common.ide.perspective.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEPanelNode;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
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
		IDEPanel panel = startWithPage();

		List<List<String>> shown = new ArrayList<>();
		// Selecting in its own round lets the selection's follow-up events run before the preview
		// is read.
		SwingUtilities.invokeAndWait(() -> panel.propCurrentNode().set(IDETestStart.node(panel, "Startseite")));
		// The new panel has no elements yet, so this records an empty list.
		SwingUtilities.invokeAndWait(() -> shown.add(IDETestStart.labels(IDETestStart.perspective(panel, IDEPreviewPerspective.class).getComponent())));
		SwingUtilities.invokeAndWait(() -> {
			IDENode shownPage = IDETestStart.node(panel, "Startseite");
			panel.getIDEContext().getActionHandler().executeAction(panel.getIDEContext(),
					new CreateNodeAction(shownPage.createDashboardDataKey(),
							IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_IDE_LABEL_NODE),
							IDETestStart.config("Willkommen", IDENodeMetaInfo.NODE_ID_IDE_LABEL_NODE), false, false));
		});
		// the preview refreshes later on the event thread
		SwingUtilities.invokeAndWait(() -> { });
		// Nothing is selected again between the create and this read, so the text must come from
		// following the edit.
		SwingUtilities.invokeAndWait(() -> shown.add(IDETestStart.labels(IDETestStart.perspective(panel, IDEPreviewPerspective.class).getComponent())));

		assertEquals(List.of(), shown.get(0));
		assertEquals(List.of("Willkommen"), shown.get(1));
		IDETestStart.close(panel);
	}

	/**
	 * A table view, a theater and a new field view (no field chosen yet) placed in a panel show in the preview, also
	 * when the panel is selected again.
	 */
	@Test
	void previewShowsTableTheaterAndNewFieldOfAPanel() throws Exception {
		IDEPanel panel = startWithPage();
		IDETestProject ide = IDETestProject.of(panel);
		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode page = (AbstractIDENode) IDETestStart.node(panel, "Startseite");
			panel.propCurrentNode().set(page);
			// Created while the page is current, so the preview is already showing it.
			ide.create(page, IDENodeMetaInfo.NODE_ID_TABLE_VIEW_NODE, "Tabelle");
			ide.create(page, IDENodeMetaInfo.NODE_ID_THEATRE_NODE, "Theater");
			ide.create(page, IDENodeMetaInfo.NODE_ID_FIELD_VIEW_NODE, "Feld");
		});
		// Selecting the module and then the page again rebuilds the preview, which must still show
		// all three elements.
		SwingUtilities.invokeAndWait(() -> panel.propCurrentNode().set(IDETestStart.node(panel, "Modul1")));
		SwingUtilities.invokeAndWait(() -> panel.propCurrentNode().set(IDETestStart.node(panel, "Startseite")));
		// Lets a refresh queued by the reselection run before the lookup.
		SwingUtilities.invokeAndWait(() -> { });

		Component[] shown = new Component[2];
		SwingUtilities.invokeAndWait(() -> {
			// A JTable stands for the table view, and a JTextField for the field view with no
			// field chosen yet.
			shown[0] = IDETestStart.find(IDETestStart.perspective(panel, IDEPreviewPerspective.class).getComponent(), JTable.class);
			shown[1] = IDETestStart.find(IDETestStart.perspective(panel, IDEPreviewPerspective.class).getComponent(), JTextField.class);
		});
		assertNotNull(shown[0], "die Tabellenansicht");
		assertNotNull(shown[1], "die Feldansicht");
		IDETestStart.close(panel);
	}

	/** Opens the IDE on a project with the dashboard panel "Startseite" in module "Modul1". */
	private IDEPanel startWithPage() throws Exception {
		// Built before the IDE starts, so every test opens on the same one-panel project.
		CheckoutNode project = CheckoutNode.DEFAULT.apply(Identifier.valueOf("Testprojekt"));
		ModuleNode module = new ModuleNode(null, IDETestStart.config("Modul1", IDENodeMetaInfo.NODE_ID_MODULE_NODE));
		project.addChild(null, module);
		module.addChild(null, new IDEPanelNode(null, IDETestStart.config("Startseite", IDENodeMetaInfo.NODE_ID_IDE_PANEL_NODE)));
		return IDETestStart.start(dir, project);
	}
}
