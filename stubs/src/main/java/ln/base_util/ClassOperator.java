package ln.base_util;

import java.util.function.Function;

/**
 * Stands in for the framework type {@code ln.base_util.ClassOperator}: an operation on the values of type {@code I} that
 * are instances of one class {@code C}, giving an {@code R}.
 *
 * @param <I> the type of the values offered
 * @param <C> the class the operation handles
 * @param <R> the result type
 */
public abstract class ClassOperator<I, C, R> implements Function<I, R> {

	private final Class<C> handledClass;

	protected ClassOperator(Class<C> handledClass) {
		this.handledClass = handledClass;
	}

	/** An operator that applies {@code function} to instances of {@code handledClass}. */
	public static <I, C, R> ClassOperator<I, C, R> onFunction(Class<C> handledClass, Function<? super C, ? extends R> function) {
		return new ClassOperator<>(handledClass) {
			@Override
			protected R onApply(C value) {
				return function.apply(value);
			}
		};
	}

	/** The result for a value of the handled class. */
	protected abstract R onApply(C value);

	/** Whether {@code value} is an instance of the handled class. */
	public boolean handles(Object value) {
		return handledClass.isInstance(value);
	}

	/** The result for {@code value}, which must be an instance of the handled class. */
	public R apply(I value) {
		return onApply(handledClass.cast(value));
	}
}
