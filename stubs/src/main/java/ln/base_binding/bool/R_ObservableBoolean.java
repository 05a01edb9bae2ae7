package ln.base_binding.bool;

import ln.base_binding.ObservableValue;

/** Stands in for the framework type {@code ln.base_binding.bool.R_ObservableBoolean}: a readable observable boolean. */
public interface R_ObservableBoolean extends ObservableValue<Boolean> {
	boolean isTrue();

	default boolean isFalse() {
		return !isTrue();
	}
}
