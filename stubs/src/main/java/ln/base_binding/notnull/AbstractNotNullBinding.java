package ln.base_binding.notnull;

/** Stands in for the framework type {@code ln.base_binding.notnull.AbstractNotNullBinding}. */
public abstract class AbstractNotNullBinding<T> {
}
