/*
 * Both tests build a theater whose stage shows a scene with edit mode on and a Bool field as its
 * data-changed node. They then create the dashboard panel through
 * GUIRunnable.createDashboardPanel, as an execution would. An EditButtonToolbarPanel is made over
 * that panel, and its buttons are found by tool tip. The helper stores the IDE, the changed field
 * and the data provider in fields, so the tests can close the IDE and write the field's value
 * through the same provider the panel uses.
 */
package com.calnolio.common.ide.widgets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.io.DefaultIDEExecutionContext;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.mainclasses.GUIRunnable;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.SceneVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.StageVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.TheaterVisualNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.widgets.LNButton;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import ln.base_data.other.Bool;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import calnolio.api.dashboard.DashboardPanel;

/**
 * The edit toolbar of a theater whose scene has edit functions: its buttons follow the edit mode the user enters, and
 * once the user has changed data in edit mode, "Änderungen speichern" is usable.
 */
class EditButtonToolbarPanelTest {

	@TempDir
	Path dir;

	private IDETestProject ide;
	/**
	 * The Bool field set as the scene's data-changed node; the first test writes to it through
	 * data.
	 */
	private IDEFieldNode changed;
	private IDEDashboardDataProvider data;

	@Test
	void commitIsUsableAfterChangesInEditMode() throws Exception {
		DashboardPanel dashboard = runTheaterWithEditableScene();
		AtomicReference<Boolean> commitUsable = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			EditButtonToolbarPanel toolbar = new EditButtonToolbarPanel(() -> dashboard);
			// Edit mode is entered before the write, so the change happens in edit mode.
			button(toolbar, "Bearbeitungsmodus aktivieren").doClick();
			// the user changes data of the scene in edit mode
			data.setValue(changed.createDashboardDataKey(), Bool.TRUE);
			// Called after the write, so the buttons are evaluated again after the field has
			// changed.
			toolbar.updateEditModeButtons();
			commitUsable.set(button(toolbar, "\u00c4nderungen speichern").isUsable());
		});
		assertTrue(commitUsable.get());
		ide.close();
	}

	@Test
	void buttonsFollowTheEditModeEntered() throws Exception {
		DashboardPanel dashboard = runTheaterWithEditableScene();
		AtomicReference<Boolean> abortUsable = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			// as the execution dialog joins the toolbar to the panel
			EditButtonToolbarPanel toolbar = new EditButtonToolbarPanel(() -> dashboard);
			// Unlike the first test, this one registers the toolbar with the panel and updates it
			// once before edit mode is entered.
			toolbar.addMainStageListener(dashboard);
			toolbar.updateEditModeButtons();
			button(toolbar, "Bearbeitungsmodus aktivieren").doClick();
			// Discarding changes is expected to be usable right after entering edit mode, with no
			// data changed.
			abortUsable.set(button(toolbar, "\u00c4nderungen verwerfen").isUsable());
		});
		assertTrue(abortUsable.get());
		ide.close();
	}

	/** A theater whose stage shows a scene with edit functions, run as the execution dialog runs it. */
	private DashboardPanel runTheaterWithEditableScene() throws Exception {
		System.setProperty("user.home", dir.toString());
		ide = IDETestProject.start();
		// AtomicReferences carry the nodes created in the event-thread lambda out to the validity
		// wait and to the second lambda.
		AtomicReference<TheaterVisualNode> theater = new AtomicReference<>();
		AtomicReference<SceneVisualNode> scene = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			ModuleNode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
			theater.set(ide.create(module, IDENodeMetaInfo.NODE_ID_THEATER_VISUAL_NODE, "Theater1"));
			StageVisualNode stage = ide.create(theater.get(), IDENodeMetaInfo.NODE_ID_STAGE_VISUAL_NODE, "Buehne1");
			scene.set(ide.create(module, IDENodeMetaInfo.NODE_ID_SCENE_VISUAL_NODE, "Szene1"));
			// The scene's content is a V-box, created as a child of the scene.
			ide.set(scene.get(), SceneVisualNode.PROPERTY_CONTENT, ide.create(scene.get(), IDENodeMetaInfo.NODE_ID_V_BOX_VISUAL_NODE, "Box1"));
			ide.set(scene.get(), SceneVisualNode.PROPERTY_HAS_EDIT_MODE, Bool.TRUE);
			changed = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Geaendert");
			ide.set(changed, IDEFieldNode.PROPERTY_DATA_TYPE_SOURCE, Bool.TYPE);
			// Makes the field the scene's data-changed node, the field that
			// commitIsUsableAfterChangesInEditMode writes to.
			ide.set(scene.get(), SceneVisualNode.PROPERTY_DATA_CHANGED_NODE, changed);
			ide.set(stage, StageVisualNode.PROPERTY_SCENE, scene.get());
			ide.set(theater.get(), TheaterVisualNode.PROPERTY_STAGE, stage);
		});
		// Polls for up to 50 × 100 ms, about five seconds, until both nodes report valid; if they
		// never do, the panel is built anyway.
		for (int i = 0; i < 50 && !(theater.get().isValid() && scene.get().isValid()); i++) {
			Thread.sleep(100);
		}
		AtomicReference<DashboardPanel> dashboard = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			// Kept in the field so that commitIsUsableAfterChangesInEditMode writes through the
			// provider the panel runs on.
			data = IDEDashboardDataProvider.createForIDEActions(ide.ctx);
			DefaultIDEExecutionContext context = ide.executionContext(null, data);
			dashboard.set(GUIRunnable.createDashboardPanel(context, (ProjectNode) ide.root(), theater.get(),
					context.getExternalAccessManager().getNodeResolver()));
		});
		return dashboard.get();
	}

	private static LNButton button(EditButtonToolbarPanel toolbar, String toolTip) {
		// Takes the first button with exactly that tool tip; orElseThrow raises
		// NoSuchElementException when no button has it.
		return IDETestStart.all(toolbar, LNButton.class).stream().filter(b -> toolTip.equals(b.getToolTipText())).findFirst()
				.orElseThrow();
	}
}
