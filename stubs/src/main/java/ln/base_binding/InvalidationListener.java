package ln.base_binding;

/** Stands in for the framework type {@code ln.base_binding.InvalidationListener}: told that an observable's value is out of date. */
@FunctionalInterface
public interface InvalidationListener {
	void invalidated(ObservableValue observable);
}
