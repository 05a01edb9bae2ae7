package ln.base_data.exception;

/** Stands in for the framework type {@code ln.base_data.exception.LNCheckedException}. */
public abstract class LNCheckedException extends java.lang.Exception {
}
