package ln.base_connection;

/** Stands in for the framework type {@code ln.base_connection.ConnectionInfo}. */
public class ConnectionInfo {
}
