package ln.base_io_old.util;

/** Stands in for the framework type {@code ln.base_io_old.util.FileExecutionException}. */
public class FileExecutionException extends java.lang.RuntimeException {
}
