package ln.expression;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the framework type {@code ln.expression.MethodCallBuilder}: collects the arguments of a {@link MethodCall}. */
public class MethodCallBuilder {

	private final ExpressionWorld world;
	private final String method;
	private final List<Expression> arguments = new ArrayList<>();

	MethodCallBuilder(ExpressionWorld world, String method) {
		this.world = world;
		this.method = method;
	}

	/** Appends an argument. */
	public MethodCallBuilder addExpression(Expression argument) {
		arguments.add(argument);
		return this;
	}

	public MethodCall build() {
		return new MethodCall(world, method, arguments);
	}
}
