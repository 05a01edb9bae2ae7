package ln.ui_style.stylesheet.statements;

import ln.expression.Expression;

/** Stands in for the framework type {@code ln.ui_style.stylesheet.statements.VarAssign}: sets a style sheet variable to the value of an expression. */
public final class VarAssign {
	private final Object variable;
	private final Expression expression;

	public VarAssign(Object variable, Expression expression) {
		this.variable = variable;
		this.expression = expression;
	}

	/** The variable (its identifier or name). */
	public Object getVariable() {
		return variable;
	}

	public Expression getExpression() {
		return expression;
	}
}
