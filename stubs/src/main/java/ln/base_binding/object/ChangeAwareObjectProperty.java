package ln.base_binding.object;

/** Stands in for the framework type {@code ln.base_binding.object.ChangeAwareObjectProperty}. */
public abstract class ChangeAwareObjectProperty<T> {
}
