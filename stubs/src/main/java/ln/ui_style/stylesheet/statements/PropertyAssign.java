package ln.ui_style.stylesheet.statements;

import ln.base_data.Data;
import ln.expression.Expression;
import ln.ui_style.structure.Property;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.statements.PropertyAssign}: sets a style property to a constant value or to the value of an expression. */
public final class PropertyAssign implements RuleStatement {
	private final Property property;
	private final Data constant;
	private final Expression expression;

	private PropertyAssign(Property property, Data constant, Expression expression) {
		this.property = property;
		this.constant = constant;
		this.expression = expression;
	}

	public static PropertyAssign forConstants(Property property, Data constant) {
		return new PropertyAssign(property, constant, null);
	}

	public static PropertyAssign forExpressions(Property property, Expression expression) {
		return new PropertyAssign(property, null, expression);
	}

	public Property getProperty() {
		return property;
	}

	/** The constant value; {@code null} when the value is an expression. */
	public Data getConstant() {
		return constant;
	}

	/** The expression; {@code null} when the value is a constant. */
	public Expression getExpression() {
		return expression;
	}
}
