package ln.ui_visual.control;

/** Stands in for the framework type {@code ln.ui_visual.control.Label}. */
public class Label {
}
