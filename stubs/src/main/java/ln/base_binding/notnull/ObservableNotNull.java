package ln.base_binding.notnull;

/** Stands in for the framework type {@code ln.base_binding.notnull.ObservableNotNull}. */
public class ObservableNotNull<T> {
}
