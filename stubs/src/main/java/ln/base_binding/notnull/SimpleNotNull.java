package ln.base_binding.notnull;

/** Stands in for the framework type {@code ln.base_binding.notnull.SimpleNotNull}. */
public class SimpleNotNull<T> extends ln.base_binding.notnull.ObservableNotNull<T> {
}
