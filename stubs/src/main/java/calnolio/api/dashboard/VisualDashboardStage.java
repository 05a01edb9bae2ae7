package calnolio.api.dashboard;

import javax.swing.JComponent;

import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import ln.base_data.other.Bool;
import ln.ui_visual.action.ActionContext;
import ln.ui_visual.theater.Scene;
import ln.ui_visual.theater.Stage;
import ln.ui_visual.theater.stagebar.SceneAction;
import ln.ui_visual.theater.stagebar.StageBar;

/** Stands in for the framework type {@code calnolio.api.dashboard.VisualDashboardStage}: a dashboard stage shown by a stage visual; its scenes are scene visuals, whose edit actions the stage controller runs. */
public class VisualDashboardStage extends DashboardStage {
	private final DashboardContext context;
	private final Stage stage;

	public VisualDashboardStage(DashboardContext context, DashboardElement<?> stageElement, Stage stage, StageBar stageBar) {
		super(stageElement);
		this.context = context;
		this.stage = stage;
		SwingDashboardComponent.mark(stage.getComponent(), stageElement);
		stage.setHistoryActions(() -> navigateToPreviousScene(context), () -> navigateToNextScene(context));
		if (stageBar != null && stageBar.getConfiguration().isEditFunctionsShown()) {
			setStageBarWithEditControls(true);
		}
		getStageController().addStateListener(state -> {
			Scene scene = stage.propCurrentScene().get();
			if (scene != null) {
				scene.setEditing(getStageController().isEditing());
			}
		});
	}

	public Stage getStage() {
		return stage;
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void showScene(DashboardContext ctx, DashboardElement<? extends SceneConfiguration> sceneElement) {
		DashboardComponent component = ((DashboardElement) sceneElement).getDashboardBuilder()
				.createComponent(ctx, (DashboardElement) sceneElement, sceneElement.getLayoutConfiguration());
		Scene scene;
		if (component instanceof VisualDashboardComponent vc && vc.getVisual() instanceof Scene s) {
			scene = s;
		} else {
			scene = new Scene(ln.base_data.text.Identifier.NIL);
			if (component instanceof VisualDashboardComponent vc) {
				scene.propContent().set(vc.getVisual());
			}
		}
		stage.propCurrentScene().set(scene);
	}

	@Override
	protected void configureEditMode(DashboardContext ctx, DashboardElement<? extends SceneConfiguration> sceneElement) {
		Scene scene = stage.propCurrentScene().get();
		if (scene == null) {
			super.configureEditMode(ctx, sceneElement);
			return;
		}
		boolean editMode = scene.hasEditMode() || sceneElement.getLayoutConfiguration() != null && sceneElement.getLayoutConfiguration().hasEditMode();
		getStageController().configure(editMode, () -> run(scene, scene.propOnEnterEditModeAction().get()),
				() -> run(scene, scene.propOnCommitAction().get()), () -> run(scene, scene.propOnAbortAction().get()));
		scene.propDataChanged().addChangeListener((o, a, b) -> getStageController().setDataChanged(b != null && b.isTrue()));
		getStageController().setDataChanged(Bool.TRUE.equals(scene.propDataChanged().get()));
	}

	private static boolean run(Scene scene, SceneAction action) {
		return action == null || action.execute(new ActionContext(scene));
	}

	@Override
	public JComponent getComponent() {
		return stage.getComponent();
	}
}
