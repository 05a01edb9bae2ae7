package ln.ui_style.styleworld;

/** Stands in for the framework type {@code ln.ui_style.styleworld.RuleBuilder}. */
public class RuleBuilder {
}
