package ln.base_binding.bool;

import ln.base_binding.ObservableValue;
import ln.base_data.other.Bool;

/** Stands in for the framework type {@code ln.base_binding.bool.R_ObservableBoolean}: a readable observable boolean. */
public interface R_ObservableBoolean extends ObservableValue<Bool> {
	boolean isTrue();

	default boolean isFalse() {
		return !isTrue();
	}
}
