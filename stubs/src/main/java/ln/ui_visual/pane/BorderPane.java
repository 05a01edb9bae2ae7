package ln.ui_visual.pane;

/** Stands in for the framework type {@code ln.ui_visual.pane.BorderPane}. */
public class BorderPane {
}
