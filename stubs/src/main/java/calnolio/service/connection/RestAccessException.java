package calnolio.service.connection;

/** Stands in for the framework type {@code calnolio.service.connection.RestAccessException}. */
public class RestAccessException extends java.lang.RuntimeException {
}
