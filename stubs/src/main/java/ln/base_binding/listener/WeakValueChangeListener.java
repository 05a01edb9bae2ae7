package ln.base_binding.listener;

import java.lang.ref.WeakReference;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;

/**
 * Stands in for the framework type {@code ln.base_binding.listener.WeakValueChangeListener}: hands changes on to a
 * listener it holds only weakly; once that listener is collected it removes itself from the observable.
 */
public class WeakValueChangeListener<T> implements ValueChangeListener<T> {
	private final WeakReference<ValueChangeListener<T>> delegate;

	public WeakValueChangeListener(ValueChangeListener<T> delegate) {
		this.delegate = new WeakReference<>(delegate);
	}

	@Override
	public void changed(ObservableValue<T> observable, T oldValue, T newValue) {
		ValueChangeListener<T> l = delegate.get();
		if (l == null) {
			observable.removeChangeListener(this);
		} else {
			l.changed(observable, oldValue, newValue);
		}
	}
}
