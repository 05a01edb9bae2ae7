package ln.ui_visual.theater.stagebar;

import ln.ui_visual.action.ActionContext;

/** Stands in for the framework type {@code ln.ui_visual.theater.stagebar.SceneAction}: an action of the edit mode of a scene; says whether it succeeded. */
@FunctionalInterface
public interface SceneAction {
	boolean execute(ActionContext context);
}
