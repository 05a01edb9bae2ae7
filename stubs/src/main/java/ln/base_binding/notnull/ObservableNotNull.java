package ln.base_binding.notnull;

import ln.base_binding.ObservableValue;

/** Stands in for the framework type {@code ln.base_binding.notnull.ObservableNotNull}: an observable value that is never {@code null}. */
public interface ObservableNotNull<T> extends ObservableValue<T> {
	T get();

	@Override
	default T getValueAsObject() {
		return get();
	}
}
