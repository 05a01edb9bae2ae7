package ln.ui_visual.theater.stagebar;

/** Stands in for the framework type {@code ln.ui_visual.theater.stagebar.StageBarConfiguration}. */
public class StageBarConfiguration {
}
