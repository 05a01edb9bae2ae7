package ln.ui_style.stylesheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.text.Identifier;
import ln.ui_style.styleworld.StyleWorld;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.StyleSheet}: a style sheet: its statements (rules, variables, variable assignments) in a style world. */
public class StyleSheet {
	private final StyleWorld styleWorld;
	private final Identifier identifier;
	private final List<Object> statements = new ArrayList<>();

	protected StyleSheet(StyleWorld styleWorld, Identifier identifier) {
		this.styleWorld = styleWorld;
		this.identifier = identifier;
	}

	public StyleWorld getStyleWorld() {
		return styleWorld;
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	protected void addStatement(Object statement) {
		statements.add(statement);
	}

	public List<Object> getStatements() {
		return Collections.unmodifiableList(statements);
	}
}
