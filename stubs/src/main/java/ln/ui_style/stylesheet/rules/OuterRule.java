package ln.ui_style.stylesheet.rules;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.rules.OuterRule}. */
public class OuterRule {
}
