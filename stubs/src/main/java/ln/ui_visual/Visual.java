package ln.ui_visual;

/** Stands in for the framework type {@code ln.ui_visual.Visual}. */
public class Visual {
}
