package ln.modeling;

/** Stands in for the framework type {@code ln.modeling.Identifiable}. */
public interface Identifiable {
}
