package ln.base_binding.notnull;

/** Stands in for the framework type {@code ln.base_binding.notnull.ChangeAwareNotNullProperty}. */
public abstract class ChangeAwareNotNullProperty<T> {
}
