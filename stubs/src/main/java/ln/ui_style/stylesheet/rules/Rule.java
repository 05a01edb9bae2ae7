package ln.ui_style.stylesheet.rules;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.rules.Rule}. */
public class Rule {
}
