package ln.base_connection;

/** Stands in for the framework type {@code ln.base_connection.ConnectionInfo}: the driver and product behind a connection. */
public class ConnectionInfo {

	private final String driverName;
	private final String driverVersion;
	private final String productName;
	private final String productVersion;
	private final String url;

	public ConnectionInfo(String driverName, String driverVersion, String productName, String productVersion, String url) {
		this.driverName = driverName;
		this.driverVersion = driverVersion;
		this.productName = productName;
		this.productVersion = productVersion;
		this.url = url;
	}

	public String getDriverName() {
		return driverName;
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public String getURL() {
		return url;
	}
}
