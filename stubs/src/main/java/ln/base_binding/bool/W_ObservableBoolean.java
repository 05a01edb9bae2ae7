package ln.base_binding.bool;

import ln.base_binding.AbstractObservableValue;
import ln.base_data.other.Bool;

/** Stands in for the framework type {@code ln.base_binding.bool.W_ObservableBoolean}: a settable observable boolean. */
public class W_ObservableBoolean extends AbstractObservableValue<Bool> implements R_ObservableBoolean {
	private boolean value;

	protected W_ObservableBoolean(boolean value) {
		this.value = value;
	}

	public static W_ObservableBoolean of(boolean value) {
		return new W_ObservableBoolean(value);
	}

	public void set(boolean newValue) {
		if (newValue == value) {
			return;
		}
		value = newValue;
		fireInvalidated();
		fireChanged(Bool.valueOf(!newValue), Bool.valueOf(newValue));
	}

	@Override
	public boolean isTrue() {
		return value;
	}

	@Override
	public Bool getValueAsObject() {
		return Bool.valueOf(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
