package ln.base_binding;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listener bookkeeping shared by the observable values of this package (helper of the stand-ins). */
public abstract class AbstractObservableValue<T> implements ObservableValue<T> {
	private final List<ValueChangeListener<T>> changeListeners = new CopyOnWriteArrayList<>();
	private final List<InvalidationListener> invalidationListeners = new CopyOnWriteArrayList<>();

	@Override
	public void addChangeListener(ValueChangeListener<T> listener) {
		changeListeners.add(Objects.requireNonNull(listener));
	}

	@Override
	public void removeChangeListener(ValueChangeListener<T> listener) {
		changeListeners.remove(listener);
	}

	@Override
	public void addInvalidationListener(InvalidationListener listener) {
		invalidationListeners.add(Objects.requireNonNull(listener));
	}

	@Override
	public void removeInvalidationListener(InvalidationListener listener) {
		invalidationListeners.remove(listener);
	}

	protected boolean hasChangeListeners() {
		return !changeListeners.isEmpty();
	}

	protected void fireInvalidated() {
		for (InvalidationListener l : invalidationListeners) {
			l.invalidated(this);
		}
	}

	protected void fireChanged(T oldValue, T newValue) {
		for (ValueChangeListener<T> l : changeListeners) {
			l.changed(this, oldValue, newValue);
		}
	}
}
