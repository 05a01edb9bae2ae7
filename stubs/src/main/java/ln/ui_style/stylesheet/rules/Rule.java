package ln.ui_style.stylesheet.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.text.Identifier;
import ln.ui_style.stylesheet.StyleSheet;
import ln.ui_style.stylesheet.statements.PropertyAssign;
import ln.ui_style.stylesheet.statements.RuleStatement;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.rules.Rule}: a rule of a style sheet: the property assignments and inner rules that apply to the elements it selects. */
public abstract class Rule {
	private final StyleSheet styleSheet;
	private final Identifier identifier;
	private final Rule parentRule;
	private final List<RuleStatement> statements = new ArrayList<>();

	protected Rule(StyleSheet styleSheet, Identifier identifier, Rule parentRule, List<? extends RuleStatement> statements) {
		this.styleSheet = styleSheet;
		this.identifier = identifier;
		this.parentRule = parentRule;
		this.statements.addAll(statements);
	}

	public StyleSheet getStyleSheet() {
		return styleSheet;
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	public Rule getParentRule() {
		return parentRule;
	}

	public void addRuleStatement(RuleStatement statement) {
		statements.add(statement);
	}

	public List<RuleStatement> getStatements() {
		return Collections.unmodifiableList(statements);
	}

	/** The property assignments of the rule itself (without its inner rules). */
	public List<PropertyAssign> getPropertyAssigns() {
		List<PropertyAssign> result = new ArrayList<>();
		for (RuleStatement s : statements) {
			if (s instanceof PropertyAssign pa) {
				result.add(pa);
			}
		}
		return result;
	}
}
