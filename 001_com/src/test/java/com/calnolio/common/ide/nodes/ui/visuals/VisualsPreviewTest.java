package com.calnolio.common.ide.nodes.ui.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.LabelVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.AbstractPaneVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.SceneVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.StageVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.TheaterVisualNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.perspective.IDEPerspective;
import com.calnolio.common.ide.perspective.preview.IDEPreviewPerspective;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import ln.base_data.text.Identifier;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 19: a theater whose stage shows a scene with a VBox holding a label; once the user has chosen the stage, the
 * scene and the scene's content, the preview of the theater shows the label's text.
 */
class VisualsPreviewTest {

	@TempDir
	Path dir;

	@Test
	void previewShowsLabelOfSceneContent() throws Exception {
		CheckoutNode project = CheckoutNode.DEFAULT.apply(Identifier.valueOf("Testprojekt"));
		project.addChild(null, new ModuleNode(null, IDETestStart.config("Modul1", IDENodeMetaInfo.NODE_ID_MODULE_NODE)));
		IDEPanel panel = IDETestStart.start(dir, project);
		IDEContext ctx = panel.getIDEContext();

		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode module = (AbstractIDENode) IDETestStart.node(panel, "Modul1");
			TheaterVisualNode theater = create(ctx, module, IDENodeMetaInfo.NODE_ID_THEATER_VISUAL_NODE, "Theater1");
			StageVisualNode stage = create(ctx, theater, IDENodeMetaInfo.NODE_ID_STAGE_VISUAL_NODE, "Buehne1");
			SceneVisualNode scene = create(ctx, module, IDENodeMetaInfo.NODE_ID_SCENE_VISUAL_NODE, "Szene1");
			AbstractPaneVisualNode<?> box = create(ctx, scene, IDENodeMetaInfo.NODE_ID_V_BOX_VISUAL_NODE, "Box1");
			LabelVisualNode label = create(ctx, box, IDENodeMetaInfo.NODE_ID_LABEL_VISUAL_NODE, "Text1");
			set(ctx, label, LabelVisualNode.PROPERTY_TEXT, UIText.DE("Hallo Welt"));
			ctx.getActionHandler().executeAction(ctx, new AddComplexListRowAction<>(box, AbstractPaneVisualNode.PROPERTY_CHILDREN_LIST,
					new NodeReferenceComplexProperty<>(box, label, ctx.getExternalAccessManager().getNodeResolver()), 0));
			set(ctx, scene, SceneVisualNode.PROPERTY_CONTENT, box);
			set(ctx, stage, StageVisualNode.PROPERTY_SCENE, scene);
			set(ctx, theater, TheaterVisualNode.PROPERTY_STAGE, stage);
			panel.propCurrentNode().set(theater);
		});
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 50 && !shown.contains("Hallo Welt"); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				shown.clear();
				shown.addAll(labels(preview(panel).getComponent()));
			});
		}
		assertEquals(List.of("Hallo Welt"), shown);
		IDETestStart.close(panel);
	}

	@SuppressWarnings("unchecked")
	private static <T extends AbstractIDENode> T create(IDEContext ctx, AbstractIDENode parent, NodeID kind, String name) {
		IDENodeMetaInfo metaInfo = IDENodeMetaInfo.getNodeMetaInfo(kind);
		CreateNodeAction action = new CreateNodeAction(parent.createDashboardDataKey(), metaInfo,
				new NewNodeConfigurationContainer(Identifier.valueOf(name), metaInfo, parent), false, false);
		ctx.getActionHandler().executeAction(ctx, action);
		return (T) Objects.requireNonNull(action.getCreatedNode(ctx), "nicht erzeugt: " + name);
	}

	private static void set(IDEContext ctx, IDENode node, String property, Object value) {
		ctx.getActionHandler().executeAction(ctx, new PropertyChangeAction(ctx, node, property, value));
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
