package ln.base_binding.object;

import java.util.Objects;

import ln.base_binding.AbstractObservableValue;

/**
 * Stands in for the framework type {@code ln.base_binding.object.InvalidatableObject}: a value computed by
 * {@link #validateValue()}, again after each {@link #markInvalid()}; lazily, unless change listeners want the new value.
 */
public abstract class InvalidatableObject<T> extends AbstractObservableValue<T> implements ObservableObject<T> {
	private T value;
	private boolean valid;

	protected InvalidatableObject() {
	}

	/** Computes the current value. */
	protected abstract T validateValue();

	@Override
	public synchronized T get() {
		if (!valid) {
			value = validateValue();
			valid = true;
		}
		return value;
	}

	@Override
	public synchronized boolean isValid() {
		return valid;
	}

	/** The value is out of date: listeners are told, change listeners with the newly computed value. */
	public void markInvalid() {
		T old;
		synchronized (this) {
			if (!valid && !hasChangeListeners()) {
				return;
			}
			old = value;
			valid = false;
		}
		fireInvalidated();
		if (hasChangeListeners()) {
			T now = get();
			if (!Objects.equals(old, now)) {
				fireChanged(old, now);
			}
		}
	}
}
