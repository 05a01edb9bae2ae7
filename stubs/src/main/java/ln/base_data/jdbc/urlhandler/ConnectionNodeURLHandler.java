package ln.base_data.jdbc.urlhandler;

/** Stands in for the framework type {@code ln.base_data.jdbc.urlhandler.ConnectionNodeURLHandler}. */
public class ConnectionNodeURLHandler {
}
