package calnolio.api.dashboard;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import calnolio.api.dashboard.configuration.DashboardAction;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.configuration.SwingSceneContainerConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardStage}: a stage of a shown dashboard: shows one scene at a time, keeps a history of the scenes shown and controls their edit mode. */
public abstract class DashboardStage implements SwingDashboardComponent {
	/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardStage.SceneHistoryType}: how setting a scene changes the history. */
	public enum SceneHistoryType {
		/** The scene is added after the current one; later ones are dropped. */
		ADD,
		/** The scene replaces the current one. */
		REPLACE,
		/** The history holds only the scene afterwards. */
		CLEAR_AND_SET,
		/** The history is left as it is. */
		NONE
	}

	private final DashboardElement<?> stageElement;
	private final StageController stageController = new StageController();
	private final List<DashboardElement<? extends SceneConfiguration>> history = new ArrayList<>();
	private final List<Consumer<DashboardElement<? extends SceneConfiguration>>> sceneListeners = new CopyOnWriteArrayList<>();
	private int position = -1;
	private DashboardElement<? extends SceneConfiguration> currentScene;
	private boolean stageBarWithEditControls;

	protected DashboardStage(DashboardElement<?> stageElement) {
		this.stageElement = stageElement;
	}

	@Override
	public DashboardElement<?> getDashboardElement() {
		return stageElement;
	}

	public StageController getStageController() {
		return stageController;
	}

	/** The scene shown now; {@code null} before the first one. */
	public DashboardElement<? extends SceneConfiguration> getCurrentScene() {
		return currentScene;
	}

	/** Shows the scene, unless the current scene is in its edit mode. */
	@SuppressWarnings("unchecked")
	public void setScene(DashboardContext context, DashboardElement<?> scene, SceneHistoryType historyType) {
		if (scene == null || !stageController.canChangeScene()) {
			return;
		}
		DashboardElement<? extends SceneConfiguration> s = (DashboardElement<? extends SceneConfiguration>) scene;
		switch (historyType) {
			case ADD -> {
				while (history.size() > position + 1) {
					history.remove(history.size() - 1);
				}
				history.add(s);
				position = history.size() - 1;
			}
			case REPLACE -> {
				if (position < 0) {
					history.add(s);
					position = 0;
				} else {
					history.set(position, s);
				}
			}
			case CLEAR_AND_SET -> {
				history.clear();
				history.add(s);
				position = 0;
			}
			case NONE -> {
				// history stays
			}
		}
		show(context, s);
	}

	public boolean canNavigateBack() {
		return position > 0;
	}

	public boolean canNavigateNext() {
		return position >= 0 && position < history.size() - 1;
	}

	public void navigateToPreviousScene(DashboardContext context) {
		if (canNavigateBack() && stageController.canChangeScene()) {
			position--;
			show(context, history.get(position));
		}
	}

	public void navigateToNextScene(DashboardContext context) {
		if (canNavigateNext() && stageController.canChangeScene()) {
			position++;
			show(context, history.get(position));
		}
	}

	private void show(DashboardContext context, DashboardElement<? extends SceneConfiguration> scene) {
		currentScene = scene;
		showScene(context, scene);
		configureEditMode(context, scene);
		sceneListeners.forEach(l -> l.accept(scene));
	}

	/** Shows the scene's component. */
	protected abstract void showScene(DashboardContext context, DashboardElement<? extends SceneConfiguration> scene);

	/** Sets up the stage controller for the scene's edit mode, from the actions of its configuration. */
	protected void configureEditMode(DashboardContext context, DashboardElement<? extends SceneConfiguration> scene) {
		SceneConfiguration config = scene.getLayoutConfiguration();
		if (config instanceof SwingSceneContainerConfiguration sc) {
			stageController.configure(sc.hasEditMode(), () -> run(context, sc.getEnterEditModeAction()),
					() -> run(context, sc.getCommitAction()) && afterCommitOrAbort(context, sc),
					() -> run(context, sc.getAbortAction()) && afterCommitOrAbort(context, sc));
			if (sc.hasEditMode() && sc.enterEditModeOnShow()) {
				stageController.enterEditMode();
			}
		} else {
			stageController.configure(config != null && config.hasEditMode(), () -> true, () -> true, () -> true);
		}
	}

	private boolean afterCommitOrAbort(DashboardContext context, SwingSceneContainerConfiguration config) {
		if (config.navigateBackOnCommitOrAbort()) {
			java.awt.EventQueue.invokeLater(() -> navigateToPreviousScene(context));
		}
		return true;
	}

	/** Runs a scene action; {@code true} when there is none or it succeeded. */
	protected boolean run(DashboardContext context, DashboardAction action) {
		if (action == null) {
			return true;
		}
		try {
			action.execute(context, this);
			return true;
		} catch (ExecutionException e) {
			return false;
		}
	}

	public void addSceneListener(Consumer<DashboardElement<? extends SceneConfiguration>> listener) {
		sceneListeners.add(listener);
	}

	public void removeSceneListener(Consumer<DashboardElement<? extends SceneConfiguration>> listener) {
		sceneListeners.remove(listener);
	}

	/** {@code true} when a stage bar of this stage shows the edit buttons (so no others are needed). */
	public boolean hasStageBarWithEditControls(DashboardPanel.DashboardPanelConfig config) {
		return stageBarWithEditControls;
	}

	public void setStageBarWithEditControls(boolean stageBarWithEditControls) {
		this.stageBarWithEditControls = stageBarWithEditControls;
	}

	@Override
	public void kill() {
		sceneListeners.clear();
	}
}
