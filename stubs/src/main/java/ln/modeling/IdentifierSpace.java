package ln.modeling;

/** Stands in for the framework type {@code ln.modeling.IdentifierSpace}. */
public class IdentifierSpace {
}
