package ln.source.api;

/** Stands in for the framework type {@code ln.source.api.ErrorHandling}: what a task does with an error: log it (debug, info, warning) and go on, or raise it. */
public enum ErrorHandling {
	RAISE_ERROR, LOG_WARNING, LOG_INFO, LOG_DEBUG
}
