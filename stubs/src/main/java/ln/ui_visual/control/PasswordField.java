package ln.ui_visual.control;

/** Stands in for the framework type {@code ln.ui_visual.control.PasswordField}. */
public class PasswordField {
}
