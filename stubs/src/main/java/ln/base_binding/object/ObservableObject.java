package ln.base_binding.object;

import ln.base_binding.ObservableValue;

/** Stands in for the framework type {@code ln.base_binding.object.ObservableObject}: an observable value that may be {@code null}. */
public interface ObservableObject<T> extends ObservableValue<T> {
	T get();

	@Override
	default T getValueAsObject() {
		return get();
	}
}
