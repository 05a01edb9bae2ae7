package ln.ui_style.stylesheet.rules;

import java.util.List;

import ln.base_data.text.Identifier;
import ln.ui_style.stylesheet.StyleSheet;
import ln.ui_style.stylesheet.statements.RuleStatement;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.rules.InnerRule}: a rule inside another rule, for the states and tags of the element the outer rule selects. */
public class InnerRule extends Rule implements RuleStatement {
	private final InnerRuleSelector selector;

	public InnerRule(StyleSheet styleSheet, Identifier identifier, Rule parentRule, InnerRuleSelector selector, List<? extends RuleStatement> statements) {
		super(styleSheet, identifier, parentRule, statements);
		this.selector = selector;
	}

	public InnerRuleSelector getSelector() {
		return selector;
	}
}
