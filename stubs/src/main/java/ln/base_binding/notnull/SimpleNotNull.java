package ln.base_binding.notnull;

import java.util.Objects;

import ln.base_binding.AbstractObservableValue;

/** Stands in for the framework type {@code ln.base_binding.notnull.SimpleNotNull}: a not-null observable whose value never changes. */
public class SimpleNotNull<T> extends AbstractObservableValue<T> implements ObservableNotNull<T> {
	private final T value;

	public SimpleNotNull(T value) {
		this.value = Objects.requireNonNull(value);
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
