package ln.expression;

/** Stands in for the framework type {@code ln.expression.ExpressionWorld}. */
public class ExpressionWorld {
}
