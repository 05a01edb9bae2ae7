package ln.source.api;

/** Stands in for the framework type {@code ln.source.api.ErrorHandling}. */
public enum ErrorHandling {
	LOG_DEBUG, LOG_INFO, LOG_WARNING, RAISE_ERROR;
}
