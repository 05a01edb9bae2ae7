package ln.ui_style.stylesheet;

import ln.ui_style.structure.ElementType;
import ln.ui_style.stylesheet.statements.RuleStatement;
import ln.ui_style.styleworld.StyleWorld;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.ElementStyleSheet}: the style of one element: property assignments and inner rules for its element type. */
public class ElementStyleSheet extends StyleSheet {
	private final ElementType elementType;

	public ElementStyleSheet(StyleWorld styleWorld, ElementType elementType) {
		super(styleWorld, elementType == null ? ln.base_data.text.Identifier.NIL : elementType.getIdentifier());
		this.elementType = elementType;
	}

	public ElementType getElementType() {
		return elementType;
	}

	public void addRuleStatement(RuleStatement statement) {
		addStatement(statement);
	}
}
