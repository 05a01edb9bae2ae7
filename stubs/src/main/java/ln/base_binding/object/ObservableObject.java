package ln.base_binding.object;

/** Stands in for the framework type {@code ln.base_binding.object.ObservableObject}. */
public interface ObservableObject<T> {
}
