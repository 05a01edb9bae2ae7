package ln.expression;

/** Stands in for the framework type {@code ln.expression.Type}. */
public class Type {
}
