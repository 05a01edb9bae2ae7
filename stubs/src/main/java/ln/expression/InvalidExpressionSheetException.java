package ln.expression;

/** Stands in for the framework type {@code ln.expression.InvalidExpressionSheetException}. */
public class InvalidExpressionSheetException extends java.lang.RuntimeException {
}
