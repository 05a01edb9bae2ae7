package ln.base_binding.notnull;

/** Stands in for the framework type {@code ln.base_binding.notnull.NotNullProperty}. */
public class NotNullProperty<T> extends ln.base_binding.notnull.ObservableNotNull<T> {
}
