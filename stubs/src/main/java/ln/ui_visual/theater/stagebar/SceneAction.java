package ln.ui_visual.theater.stagebar;

/** Stands in for the framework type {@code ln.ui_visual.theater.stagebar.SceneAction}. */
public interface SceneAction {
}
