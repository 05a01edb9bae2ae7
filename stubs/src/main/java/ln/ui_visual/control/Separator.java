package ln.ui_visual.control;

/** Stands in for the framework type {@code ln.ui_visual.control.Separator}. */
public class Separator {
}
