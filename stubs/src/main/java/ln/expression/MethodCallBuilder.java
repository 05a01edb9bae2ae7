package ln.expression;

/** Stands in for the framework type {@code ln.expression.MethodCallBuilder}. */
public class MethodCallBuilder {
}
