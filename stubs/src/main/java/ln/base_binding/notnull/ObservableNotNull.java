package ln.base_binding.notnull;

import ln.base_binding.object.ObservableObject;

/** Stands in for the framework type {@code ln.base_binding.notnull.ObservableNotNull}: an observable value that is never {@code null}. */
public interface ObservableNotNull<T> extends ObservableObject<T> {
	T get();

	@Override
	default T getValueAsObject() {
		return get();
	}
}
