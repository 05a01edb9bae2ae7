package ln.base_binding.notnull;

/** Stands in for the framework type {@code ln.base_binding.notnull.NotNullProperty}: a settable observable value that is never {@code null}. */
public interface NotNullProperty<T> extends ObservableNotNull<T> {
	void set(T value);
}
