package ln.base_util;

import java.util.Collection;
import java.util.function.Predicate;

/** Stands in for the framework type {@code ln.base_util.Predicates}. */
public class Predicates {

	private Predicates() {
	}

	public static <T> Predicate<T> alwaysTrue() {
		return t -> true;
	}

	/** True for the elements of {@code collection}. */
	public static <T> Predicate<T> in(Collection<? extends T> collection) {
		return collection::contains;
	}

	/** True for instances of {@code type}. */
	public static <T> Predicate<T> isInstance(Class<?> type) {
		return type::isInstance;
	}

	public static <T> Predicate<T> not(Predicate<T> predicate) {
		return predicate.negate();
	}
}
