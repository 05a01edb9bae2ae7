package ln.expression.parser;

/** Stands in for the framework type {@code ln.expression.parser.ParseException}. */
public class ParseException extends java.lang.RuntimeException {
}
