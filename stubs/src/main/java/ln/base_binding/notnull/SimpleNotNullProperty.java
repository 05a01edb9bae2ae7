package ln.base_binding.notnull;

import java.util.Objects;

import ln.base_binding.AbstractObservableValue;

/** Stands in for the framework type {@code ln.base_binding.notnull.SimpleNotNullProperty}: a not-null property holding its value. */
public class SimpleNotNullProperty<T> extends AbstractObservableValue<T> implements NotNullProperty<T> {
	private T value;

	public SimpleNotNullProperty(T initialValue) {
		this.value = Objects.requireNonNull(initialValue);
	}

	@Override
	public T get() {
		return value;
	}

	@Override
	public void set(T newValue) {
		doSetValue(Objects.requireNonNull(newValue));
	}

	/** Stores the value and tells the listeners, unless it equals the current one. */
	protected void doSetValue(T newValue) {
		if (Objects.equals(value, newValue)) {
			return;
		}
		T old = value;
		value = newValue;
		fireInvalidated();
		fireChanged(old, newValue);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
