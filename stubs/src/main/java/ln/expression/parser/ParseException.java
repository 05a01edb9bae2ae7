package ln.expression.parser;

/** Stands in for the framework type {@code ln.expression.parser.ParseException}: a text that doesn't follow its syntax. */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
