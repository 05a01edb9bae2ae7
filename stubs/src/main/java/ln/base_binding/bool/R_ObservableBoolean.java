package ln.base_binding.bool;

/** Stands in for the framework type {@code ln.base_binding.bool.R_ObservableBoolean}. */
public class R_ObservableBoolean {
}
