package ln.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.calnolio.base.collection.map.RMap;

/** Stands in for the framework type {@code ln.expression.MethodCall}: a call of a method of the {@link ExpressionWorld} with argument expressions. */
public class MethodCall {

	private final ExpressionWorld world;
	private final String method;
	private final List<Expression> arguments;

	MethodCall(ExpressionWorld world, String method, List<Expression> arguments) {
		this.world = world;
		this.method = method;
		this.arguments = Collections.unmodifiableList(new ArrayList<>(arguments));
	}

	/**
	 * Checks the call applied to a value of {@code receiver} (any receiver if null): the arguments must be valid and a
	 * method of that name must take them.
	 *
	 * @return the type of the call's result
	 * @throws InvalidExpressionSheetException if not
	 */
	public Type validate(ExpressionWorld.Sheet sheet, Type receiver, RMap<?, ?> variables) {
		List<Type> argumentTypes = new ArrayList<>();
		for (Expression argument : arguments) {
			argumentTypes.add(argument.validate(sheet, null, variables));
		}
		List<ExpressionWorld.Method> candidates = world.findMethods(method);
		if (candidates.isEmpty()) {
			throw new InvalidExpressionSheetException("unknown method '" + method + "'");
		}
		for (ExpressionWorld.Method candidate : candidates) {
			if ((receiver == null || candidate.getReceiver().equals(receiver)) && candidate.getParameters().equals(argumentTypes)) {
				return candidate.getResult();
			}
		}
		throw new InvalidExpressionSheetException("method '" + method + "' can't be called with " + argumentTypes
				+ (receiver != null ? " on " + receiver : ""));
	}
}
