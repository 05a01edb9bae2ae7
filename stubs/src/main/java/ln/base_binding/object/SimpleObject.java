package ln.base_binding.object;

import ln.base_binding.AbstractObservableValue;

/** Stands in for the framework type {@code ln.base_binding.object.SimpleObject}: an observable object whose value never changes. */
public class SimpleObject extends AbstractObservableValue<Object> implements ObservableObject<Object> {
	private final Object value;

	public SimpleObject(Object value) {
		this.value = value;
	}

	@Override
	public Object get() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
