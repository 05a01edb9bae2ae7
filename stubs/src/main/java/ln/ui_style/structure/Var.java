package ln.ui_style.structure;

import ln.base_data.text.Identifier;
import ln.expression.Expression;
import ln.expression.Type;

/** Stands in for the framework type {@code ln.ui_style.structure.Var}: a variable of a style sheet: its name, type and initial expression. */
public final class Var {
	private final Identifier name;
	private final Type type;
	private final Expression expression;

	public Var(Identifier name, Type type, Expression expression) {
		this.name = name;
		this.type = type;
		this.expression = expression;
	}

	public Identifier getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public Expression getExpression() {
		return expression;
	}
}
