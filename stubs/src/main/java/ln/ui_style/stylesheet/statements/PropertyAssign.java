package ln.ui_style.stylesheet.statements;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.statements.PropertyAssign}. */
public class PropertyAssign {
}
