package ln.ui_style.stylesheet.statements;

/** What a rule contains (helper of the style stand-ins): property assignments and inner rules. */
public interface RuleStatement {
}
