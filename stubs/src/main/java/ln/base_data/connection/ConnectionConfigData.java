package ln.base_data.connection;

/**
 * Stands in for the framework type {@code ln.base_data.connection.ConnectionConfigData}.
 * <p>
 * A data value that configures a connection (to a database, a mail server, a file system ...).
 */
public interface ConnectionConfigData {
}
