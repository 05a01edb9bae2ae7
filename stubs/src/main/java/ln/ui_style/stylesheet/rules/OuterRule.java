package ln.ui_style.stylesheet.rules;

import java.util.List;

import ln.base_data.text.Identifier;
import ln.ui_style.stylesheet.StyleSheet;
import ln.ui_style.stylesheet.statements.RuleStatement;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.rules.OuterRule}: a top rule of a style sheet, selecting elements by element selectors. */
public class OuterRule extends Rule {
	private final List<ElementSelector> selectors;

	public OuterRule(StyleSheet styleSheet, Identifier identifier, List<ElementSelector> selectors, List<? extends RuleStatement> statements) {
		super(styleSheet, identifier, null, statements);
		this.selectors = List.copyOf(selectors);
	}

	public List<ElementSelector> getSelectors() {
		return selectors;
	}
}
