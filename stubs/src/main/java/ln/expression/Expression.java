package ln.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.calnolio.base.collection.map.RMap;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code ln.expression.Expression}: a constant value of a {@link Type}, followed by
 * method calls each applied to the value before it.
 */
public class Expression {

	private final Type type;
	private final Data<?> value;
	private final List<MethodCall> methodCalls;

	private Expression(Type type, Data<?> value, List<MethodCall> methodCalls) {
		this.type = type;
		this.value = value;
		this.methodCalls = Collections.unmodifiableList(methodCalls);
	}

	public static Expression createConstExpression(Type type, Data<?> value, Iterable<? extends MethodCall> methodCalls) {
		List<MethodCall> calls = new ArrayList<>();
		methodCalls.forEach(calls::add);
		return new Expression(type, value, calls);
	}

	/** The type of the constant (what the method calls give is checked by {@link #validate}). */
	public Type getValueType() {
		return type;
	}

	public Data<?> getValue() {
		return value;
	}

	/**
	 * Checks the value against its type and every method call against the value before it.
	 *
	 * @param expected  the type the expression must have in the end, or null for any
	 * @param variables further variables, by name
	 * @return the type of the expression's result
	 * @throws InvalidExpressionSheetException if the expression is not valid
	 */
	public Type validate(ExpressionWorld.Sheet sheet, Type expected, RMap<?, ?> variables) {
		if (value == null || !type.getDataType().equals(value.getDataType())) {
			throw new InvalidExpressionSheetException("value " + value + " is no " + type);
		}
		Type current = type;
		for (MethodCall call : methodCalls) {
			current = call.validate(sheet, current, variables);
		}
		if (expected != null && !expected.equals(current)) {
			throw new InvalidExpressionSheetException("expression gives " + current + ", not " + expected);
		}
		return current;
	}
}
