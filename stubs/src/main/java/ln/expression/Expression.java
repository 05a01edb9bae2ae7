package ln.expression;

/** Stands in for the framework type {@code ln.expression.Expression}. */
public class Expression {
}
