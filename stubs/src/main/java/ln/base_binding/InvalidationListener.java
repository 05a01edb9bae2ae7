package ln.base_binding;

/** Stands in for the framework type {@code ln.base_binding.InvalidationListener}. */
public interface InvalidationListener {
}
