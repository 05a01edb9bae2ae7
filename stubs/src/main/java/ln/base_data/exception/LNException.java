package ln.base_data.exception;

/** Stands in for the framework type {@code ln.base_data.exception.LNException}. */
public class LNException {
}
