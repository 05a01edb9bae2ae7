package ln.base_binding.notnull;

/** Stands in for the framework type {@code ln.base_binding.notnull.SimpleNotNullProperty}. */
public class SimpleNotNullProperty<T> extends ln.base_binding.notnull.NotNullProperty<T> {
}
