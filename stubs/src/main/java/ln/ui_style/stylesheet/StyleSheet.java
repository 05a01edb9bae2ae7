package ln.ui_style.stylesheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.text.Identifier;
import ln.ui_style.stylesheet.rules.Rule;
import ln.ui_style.stylesheet.statements.RuleStatement;
import ln.ui_style.styleworld.StyleWorld;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.StyleSheet}: a style sheet: its statements (rules, variables, variable assignments) in a style world. */
public class StyleSheet extends Rule {
	private final StyleWorld styleWorld;
	private final List<Object> statements = new ArrayList<>();

	protected StyleSheet(StyleWorld styleWorld, Identifier identifier) {
		super(null, identifier, null, List.of());
		this.styleWorld = styleWorld;
	}

	public StyleWorld getStyleWorld() {
		return styleWorld;
	}

	/** A style sheet is the outermost rule of itself. */
	@Override
	public StyleSheet getStyleSheet() {
		return this;
	}

	/** Adds a statement of the sheet (a property assignment, an inner or an outer rule ...). */
	protected void addStatement(Object statement) {
		statements.add(statement);
		if (statement instanceof RuleStatement ruleStatement) {
			super.addRuleStatement(ruleStatement);
		}
	}

	/** All statements of the sheet, in order (the rule statements among them are also its {@link #getStatements()}). */
	public List<Object> getStyleSheetStatements() {
		return Collections.unmodifiableList(statements);
	}
}
