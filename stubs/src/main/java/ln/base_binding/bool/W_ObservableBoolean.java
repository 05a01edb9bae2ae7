package ln.base_binding.bool;

/** Stands in for the framework type {@code ln.base_binding.bool.W_ObservableBoolean}. */
public class W_ObservableBoolean {
}
