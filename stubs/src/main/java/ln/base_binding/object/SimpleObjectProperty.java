package ln.base_binding.object;

import java.util.Objects;

import ln.base_binding.AbstractObservableValue;
import ln.base_binding.ValueChangeListener;

/** Stands in for the framework type {@code ln.base_binding.object.SimpleObjectProperty}: an object property holding its value. */
public class SimpleObjectProperty<T> extends AbstractObservableValue<T> implements ObjectProperty<T> {
	private T value;
	private ObservableObject<? extends T> boundTo;
	private ValueChangeListener<?> bindListener;

	public SimpleObjectProperty(T initialValue) {
		this.value = initialValue;
	}

	@Override
	public T get() {
		return value;
	}

	@Override
	public void set(T newValue) {
		doSetValue(newValue);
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
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void bindTo(ObservableObject<? extends T> source) {
		unbind();
		ValueChangeListener listener = (obs, o, n) -> doSetValue((T) n);
		source.addChangeListener(listener);
		boundTo = source;
		bindListener = listener;
		doSetValue(source.get());
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void unbind() {
		if (boundTo != null) {
			((ObservableObject) boundTo).removeChangeListener((ValueChangeListener) bindListener);
			boundTo = null;
			bindListener = null;
		}
	}

	@Override
	public boolean isBound() {
		return boundTo != null;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
