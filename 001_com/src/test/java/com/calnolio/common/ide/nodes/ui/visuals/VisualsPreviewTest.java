/*
 * Starts a full IDE panel with one module, builds a small visual tree on the Swing event thread,
 * and selects the theater as the current node. It then polls the preview perspective until the
 * expected content appears. The chain theater, stage, scene, VBox, control is wired through
 * properties: besides where each node is created, every link from theater to stage, stage to
 * scene, scene to box and box to child is also set. Both tests wait up to about five seconds,
 * reading the preview's components on the event thread each time.
 */
package com.calnolio.common.ide.nodes.ui.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ui.visuals.control.LabelVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.AbstractDataFieldVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.WebViewVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.AbstractPaneVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.SceneVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.StageVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.TheaterVisualNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.perspective.preview.IDEPreviewPerspective;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 19: a theater whose stage shows a scene with a VBox holding a label; once the user has chosen the stage, the
 * scene and the scene's content, the preview of the theater shows the label's text; a web view in the scene shows
 * the address that its field holds.
 */
class VisualsPreviewTest {

	@TempDir
	Path dir;

	@Test
	void previewShowsLabelOfSceneContent() throws Exception {
		// The module name given to start is the one looked up again inside the event-thread block.
		IDEPanel panel = IDETestStart.start(dir, "Modul1");
		IDETestProject ide = IDETestProject.of(panel);
		IDEContext ctx = ide.ctx;

		// All node edits and the current-node change run on the Swing event thread and finish
		// before polling starts.
		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode module = (AbstractIDENode) IDETestStart.node(panel, "Modul1");
			TheaterVisualNode theater = ide.create(module, IDENodeMetaInfo.NODE_ID_THEATER_VISUAL_NODE, "Theater1");
			StageVisualNode stage = ide.create(theater, IDENodeMetaInfo.NODE_ID_STAGE_VISUAL_NODE, "Buehne1");
			// The scene is created under the module, not the stage, so the stage reaches it only
			// through its scene property.
			SceneVisualNode scene = ide.create(module, IDENodeMetaInfo.NODE_ID_SCENE_VISUAL_NODE, "Szene1");
			AbstractPaneVisualNode<?> box = ide.create(scene, IDENodeMetaInfo.NODE_ID_V_BOX_VISUAL_NODE, "Box1");
			LabelVisualNode label = ide.create(box, IDENodeMetaInfo.NODE_ID_LABEL_VISUAL_NODE, "Text1");
			ide.set(label, LabelVisualNode.PROPERTY_TEXT, UIText.DE("Hallo Welt"));
			// Creating the label under the box does not list it among the box's children. It is
			// added by reference at index 0 of the children list.
			ctx.getActionHandler().executeAction(ctx, new AddComplexListRowAction<>(box, AbstractPaneVisualNode.PROPERTY_CHILDREN_LIST,
					new NodeReferenceComplexProperty<>(box, label, ctx.getExternalAccessManager().getNodeResolver()), 0));
			ide.set(scene, SceneVisualNode.PROPERTY_CONTENT, box);
			ide.set(stage, StageVisualNode.PROPERTY_SCENE, scene);
			ide.set(theater, TheaterVisualNode.PROPERTY_STAGE, stage);
			// Making the theater the current node is what gives the preview something to show.
			panel.propCurrentNode().set(theater);
		});
		List<String> shown = new ArrayList<>();
		// Up to 50 tries 100 ms apart, about five seconds, stopping as soon as the text appears.
		for (int i = 0; i < 50 && !shown.contains("Hallo Welt"); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				shown.clear();
				// The list is rebuilt on each try, so only the components present at the last read
				// count.
				shown.addAll(IDETestStart.labels(IDETestStart.perspective(panel, IDEPreviewPerspective.class).getComponent()));
			});
		}
		// Exactly one label with that text: a missing or extra label fails.
		assertEquals(List.of("Hallo Welt"), shown);
		IDETestStart.close(panel);
	}

	@Test
	void previewWebViewShowsAddressOfItsField() throws Exception {
		IDEPanel panel = IDETestStart.start(dir, "Modul1");
		IDETestProject ide = IDETestProject.of(panel);
		IDEContext ctx = ide.ctx;
		// The page lies in the temporary directory, so its file URI is known before the field is
		// set.
		Path page = Files.writeString(dir.resolve("seite.html"), "<html><body>Hallo Web</body></html>");

		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode module = (AbstractIDENode) IDETestStart.node(panel, "Modul1");
			IDEFieldNode field = ide.create(module, IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE, "Adresse");
			ide.set(field, IDEFieldNode.PROPERTY_DATA_TYPE_SOURCE, VarChar.TYPE);
			// The field holds the page's file URI as text, and the web view is tied to that field
			// below.
			ide.set(field, IDEFieldNode.PROPERTY_VALUE, VarChar.valueOf(page.toUri().toString()));
			TheaterVisualNode theater = ide.create(module, IDENodeMetaInfo.NODE_ID_THEATER_VISUAL_NODE, "Theater1");
			StageVisualNode stage = ide.create(theater, IDENodeMetaInfo.NODE_ID_STAGE_VISUAL_NODE, "Buehne1");
			SceneVisualNode scene = ide.create(module, IDENodeMetaInfo.NODE_ID_SCENE_VISUAL_NODE, "Szene1");
			AbstractPaneVisualNode<?> box = ide.create(scene, IDENodeMetaInfo.NODE_ID_V_BOX_VISUAL_NODE, "Box1");
			WebViewVisualNode web = ide.create(box, IDENodeMetaInfo.NODE_ID_WEB_VIEW_VISUAL_NODE, "Web1");
			ide.set(web, AbstractDataFieldVisualNode.PROPERTY_FIELD_NODE, field);
			ctx.getActionHandler().executeAction(ctx, new AddComplexListRowAction<>(box, AbstractPaneVisualNode.PROPERTY_CHILDREN_LIST,
					new NodeReferenceComplexProperty<>(box, web, ctx.getExternalAccessManager().getNodeResolver()), 0));
			ide.set(scene, SceneVisualNode.PROPERTY_CONTENT, box);
			ide.set(stage, StageVisualNode.PROPERTY_SCENE, scene);
			ide.set(theater, TheaterVisualNode.PROPERTY_STAGE, stage);
			panel.propCurrentNode().set(theater);
		});
		List<URL> shown = new ArrayList<>();
		// Keeps polling while no editor pane is found or one has no page yet, since getPage
		// returns null before a page is set.
		for (int i = 0; i < 50 && (shown.isEmpty() || shown.contains(null)); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				shown.clear();
				IDETestStart.all(IDETestStart.perspective(panel, IDEPreviewPerspective.class).getComponent(), JEditorPane.class)
						.forEach(pane -> shown.add(pane.getPage()));
			});
		}
		// Exactly one editor pane, showing the written file's URL.
		assertEquals(List.of(page.toUri().toURL()), shown);
		IDETestStart.close(panel);
	}
}
