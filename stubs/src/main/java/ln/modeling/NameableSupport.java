package ln.modeling;

/** Stands in for the framework type {@code ln.modeling.NameableSupport}. */
public class NameableSupport {
}
