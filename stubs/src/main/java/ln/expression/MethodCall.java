package ln.expression;

/** Stands in for the framework type {@code ln.expression.MethodCall}. */
public class MethodCall {
}
