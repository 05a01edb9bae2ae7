package ln.base_util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Stands in for the framework type {@code ln.base_util.ClassOperators}: a list of {@link ClassOperator}s; a value is
 * handled by the first one whose class it is an instance of.
 */
public class ClassOperators<I, R> implements Function<I, R> {

	private final List<ClassOperator<? super I, ?, ? extends R>> operators = new ArrayList<>();

	public ClassOperators() {
	}

	public void add(ClassOperator<? super I, ?, ? extends R> operator) {
		operators.add(operator);
	}

	/** Adds an operator applying {@code function} to instances of {@code handledClass}. */
	public <C> void add(Class<C> handledClass, Function<? super C, ? extends R> function) {
		operators.add(ClassOperator.<I, C, R>onFunction(handledClass, function));
	}

	/** The result of the first operator handling {@code value}, or null if none does (or {@code value} is null). */
	public R apply(I value) {
		for (ClassOperator<? super I, ?, ? extends R> operator : operators) {
			if (operator.handles(value)) {
				return operator.apply(value);
			}
		}
		return null;
	}
}
