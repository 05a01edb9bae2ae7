package ln.ui_visual.control.chooser;

/** Stands in for the framework type {@code ln.ui_visual.control.chooser.DateChooser}. */
public class DateChooser {
}
