package ln.ui_style.structure;

/** Stands in for the framework type {@code ln.ui_style.structure.Var}. */
public class Var {
}
