package ln.base_binding.notnull;

import java.util.Objects;

import ln.base_binding.AbstractObservableValue;
import ln.base_binding.InvalidationListener;
import ln.base_binding.ObservableValue;

/**
 * Stands in for the framework type {@code ln.base_binding.notnull.AbstractNotNullBinding}: a not-null value computed by
 * {@link #compute()} from the given observables, computed again whenever one of them changes.
 */
public abstract class AbstractNotNullBinding<T> extends AbstractObservableValue<T> implements ObservableNotNull<T> {
	private final InvalidationListener dependencyListener = obs -> invalidate();
	private T value;
	private boolean valid;

	protected AbstractNotNullBinding(ObservableValue<?>... dependencies) {
		for (ObservableValue<?> d : dependencies) {
			d.addInvalidationListener(dependencyListener);
		}
	}

	/** Computes the current value; never {@code null}. */
	protected abstract T compute();

	@Override
	public synchronized T get() {
		if (!valid) {
			value = Objects.requireNonNull(compute());
			valid = true;
		}
		return value;
	}

	@Override
	public synchronized boolean isValid() {
		return valid;
	}

	private void invalidate() {
		T old;
		synchronized (this) {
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
