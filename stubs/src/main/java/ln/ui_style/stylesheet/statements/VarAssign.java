package ln.ui_style.stylesheet.statements;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.statements.VarAssign}. */
public class VarAssign {
}
