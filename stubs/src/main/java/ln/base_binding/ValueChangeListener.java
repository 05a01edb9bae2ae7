package ln.base_binding;

/** Stands in for the framework type {@code ln.base_binding.ValueChangeListener}: told the old and new value of an observable. */
@FunctionalInterface
public interface ValueChangeListener<T> {
	void changed(ObservableValue<T> observable, T oldValue, T newValue);
}
