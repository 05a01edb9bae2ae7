package ln.base_binding.object;

/** Stands in for the framework type {@code ln.base_binding.object.InvalidatableObject}. */
public abstract class InvalidatableObject<T> {
}
