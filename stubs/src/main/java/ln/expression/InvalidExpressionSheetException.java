package ln.expression;

/** Stands in for the framework type {@code ln.expression.InvalidExpressionSheetException}: an expression that doesn't fit its world. */
public class InvalidExpressionSheetException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidExpressionSheetException(String message) {
		super(message);
	}
}
