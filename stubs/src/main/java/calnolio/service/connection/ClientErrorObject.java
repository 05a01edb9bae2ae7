package calnolio.service.connection;

/** Stands in for the framework type {@code calnolio.service.connection.ClientErrorObject}. */
public class ClientErrorObject {
}
