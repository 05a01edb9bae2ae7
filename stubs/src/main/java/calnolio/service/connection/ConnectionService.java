package calnolio.service.connection;

/** Stands in for the framework type {@code calnolio.service.connection.ConnectionService}. */
public class ConnectionService {
}
