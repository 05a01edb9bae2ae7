package ln.base_binding.object;

/** Stands in for the framework type {@code ln.base_binding.object.ObjectProperty}. */
public class ObjectProperty<T> implements ln.base_binding.object.ObservableObject<T> {
}
