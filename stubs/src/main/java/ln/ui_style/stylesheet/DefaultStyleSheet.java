package ln.ui_style.stylesheet;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.DefaultStyleSheet}. */
public abstract class DefaultStyleSheet {
}
