package ln.base_binding;

/**
 * Stands in for the framework type {@code ln.base_binding.ObservableValue}: a value that tells listeners when it
 * changes (change listeners get old and new value) or becomes out of date (invalidation listeners).
 */
public interface ObservableValue<T> {
	/** The current value. */
	T getValueAsObject();

	void addChangeListener(ValueChangeListener<T> listener);

	void removeChangeListener(ValueChangeListener<T> listener);

	void addInvalidationListener(InvalidationListener listener);

	void removeInvalidationListener(InvalidationListener listener);

	/** {@code false} while the value is out of date and not yet computed again. */
	default boolean isValid() {
		return true;
	}
}
