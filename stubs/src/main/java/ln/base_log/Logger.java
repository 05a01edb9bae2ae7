package ln.base_log;

/** Stands in for the framework type {@code ln.base_log.Logger}. */
public class Logger {
}
