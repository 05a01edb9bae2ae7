package ln.ui_style.stylesheet;

import ln.base_data.text.Identifier;
import ln.ui_style.styleworld.StyleWorld;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.DefaultStyleSheet}: a style sheet whose statements (outer rules, variables, variable assignments) are added in order. */
public class DefaultStyleSheet extends StyleSheet {
	public DefaultStyleSheet(StyleWorld styleWorld, Identifier identifier) {
		super(styleWorld, identifier);
	}

	public void addStyleSheetStatement(Object statement) {
		addStatement(statement);
	}
}
