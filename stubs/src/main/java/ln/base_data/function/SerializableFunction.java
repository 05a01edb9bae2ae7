package ln.base_data.function;

import java.io.Serializable;
import java.util.function.Function;

/**
 * Stands in for the framework type {@code ln.base_data.function.SerializableFunction}: a function that can be
 * serialized (a lambda assigned to it is serializable).
 *
 * @param <T> the argument type
 * @param <R> the result type
 */
@FunctionalInterface
public interface SerializableFunction<T, R> extends Function<T, R>, Serializable {
}
