package ln.base_binding.object;

import ln.base_binding.AbstractObservableValue;

/** Stands in for the framework type {@code ln.base_binding.object.SimpleObject}: an observable object whose value never changes. */
public class SimpleObject<T> extends AbstractObservableValue<T> implements ObservableObject<T> {
	private final T value;

	public SimpleObject(T value) {
		this.value = value;
	}

	@Override
	public T get() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
