package ln.modeling;

/** Stands in for the framework type {@code ln.modeling.Identifiable}: something that lives in an {@link IdentifierSpace}. */
public interface Identifiable {
}
