package ln.base_binding.object;

/** Stands in for the framework type {@code ln.base_binding.object.SimpleObjectProperty}. */
public class SimpleObjectProperty<T> extends ln.base_binding.object.ObjectProperty<T> {
}
