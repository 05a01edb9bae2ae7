package ln.base_connection;

import java.io.IOException;

/**
 * Stands in for the framework type {@code ln.base_connection.Connection}: a connection to an external system that is
 * opened, used and closed by a script run.
 */
public interface Connection {

	/** Opens the connection. */
	void open() throws IOException;

	/** Closes the connection regularly; failures are the implementation's to report. */
	void close();

	/** Ends the connection at once, without the regular closing steps. */
	void abort();

	boolean isOpened();

	/** Whether the connection stays open while no one uses it; no by default. */
	default boolean isKeepIdleConnectionOpen() {
		return false;
	}

	/** What is known about the other side. */
	ConnectionInfo getConnectionInfo() throws IOException;
}
