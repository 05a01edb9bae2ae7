package ln.ui_visual.theater;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.theater.Stage}: shows one scene at a time; its stage bars offer history navigation and the edit mode of the scene. */
public class Stage extends Visual {
	private final SyncProperty<Scene> currentScene = new SyncProperty<>(null);
	private final List<Consumer<Scene>> sceneListeners = new CopyOnWriteArrayList<>();
	private Runnable backAction;
	private Runnable nextAction;

	public Stage(Identifier identifier) {
		super(identifier);
		currentScene.addChangeListener((o, a, b) -> {
			if (a != null) {
				a.setStage(null);
			}
			if (b != null) {
				b.setStage(this);
			}
			sceneListeners.forEach(l -> l.accept(b));
		});
	}

	/** The scene shown now. */
	public ObjectProperty<Scene> propCurrentScene() {
		return currentScene;
	}

	public void addSceneListener(Consumer<Scene> listener) {
		sceneListeners.add(listener);
	}

	/** What the history buttons of the stage bars do. */
	public void setHistoryActions(Runnable back, Runnable next) {
		this.backAction = back;
		this.nextAction = next;
	}

	public void navigateBack() {
		if (backAction != null) {
			backAction.run();
		}
	}

	public void navigateNext() {
		if (nextAction != null) {
			nextAction.run();
		}
	}

	@Override
	protected JComponent createComponent() {
		JPanel panel = new JPanel(new BorderLayout());
		Runnable show = () -> {
			panel.removeAll();
			Scene scene = currentScene.get();
			if (scene != null) {
				adopt(scene);
				panel.add(scene.getComponent(), BorderLayout.CENTER);
			}
			panel.revalidate();
			panel.repaint();
		};
		show.run();
		currentScene.addChangeListener((o, a, b) -> VisualUtil.onEDT(show));
		return panel;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_STAGE;
	}
}
