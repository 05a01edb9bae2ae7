package ln.base_connection;

/**
 * Stands in for the framework type {@code ln.base_connection.Connection}: a connection to an external system that is
 * opened, used and closed by a script run.
 */
public interface Connection {
}
