package ln.ui_visual.theater;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;
import ln.ui_visual.theater.stagebar.SceneAction;

/** Stands in for the framework type {@code ln.ui_visual.theater.Scene}: what a stage shows at a time: a content visual with a label, and optionally an edit mode with its actions. */
public class Scene extends Visual {
	private final SyncProperty<Visual> content = new SyncProperty<>(null);
	private final SyncProperty<Data> label = new SyncProperty<>(Text.NIL);
	private final SyncProperty<Bool> dataChanged = new SyncProperty<>(Bool.FALSE);
	private final SyncProperty<SceneAction> onEnterEditModeAction = new SyncProperty<>(null);
	private final SyncProperty<SceneAction> onCommitAction = new SyncProperty<>(null);
	private final SyncProperty<SceneAction> onAbortAction = new SyncProperty<>(null);
	private boolean hasEditMode;
	private boolean editing;
	private Stage stage;

	public Scene(Identifier identifier) {
		super(identifier);
	}

	public ObjectProperty<Visual> propContent() {
		return content;
	}

	public SyncProperty<Data> propLabel() {
		return label;
	}

	/** Whether the data of the scene has changed in its edit mode. */
	public SyncProperty<Bool> propDataChanged() {
		return dataChanged;
	}

	public ObjectProperty<SceneAction> propOnEnterEditModeAction() {
		return onEnterEditModeAction;
	}

	public ObjectProperty<SceneAction> propOnCommitAction() {
		return onCommitAction;
	}

	public ObjectProperty<SceneAction> propOnAbortAction() {
		return onAbortAction;
	}

	public void setHasEditMode(boolean hasEditMode) {
		this.hasEditMode = hasEditMode;
	}

	public boolean hasEditMode() {
		return hasEditMode;
	}

	/** The stage that shows the scene; {@code null} while it is shown by none. */
	public Stage getStage() {
		return stage;
	}

	void setStage(Stage stage) {
		this.stage = stage;
	}

	public boolean isEditing() {
		return editing;
	}

	/** Switches the edit mode; the visuals that follow the edit mode update. */
	public void setEditing(boolean editing) {
		this.editing = editing;
		if (content.get() != null) {
			content.get().updateEnabled();
		}
	}

	@Override
	protected boolean isSurfaceEditing() {
		return editing;
	}

	@Override
	protected JComponent createComponent() {
		JPanel panel = new JPanel(new BorderLayout());
		Runnable show = () -> {
			panel.removeAll();
			if (content.get() != null) {
				adopt(content.get());
				panel.add(content.get().getComponent(), BorderLayout.CENTER);
			}
			panel.revalidate();
			panel.repaint();
		};
		show.run();
		content.addChangeListener((o, a, b) -> VisualUtil.onEDT(show));
		return panel;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_SCENE;
	}
}
