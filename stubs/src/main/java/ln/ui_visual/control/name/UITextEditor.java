package ln.ui_visual.control.name;

/** Stands in for the framework type {@code ln.ui_visual.control.name.UITextEditor}. */
public class UITextEditor {
}
