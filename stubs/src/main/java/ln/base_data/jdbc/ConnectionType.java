package ln.base_data.jdbc;

/** Stands in for the framework type {@code ln.base_data.jdbc.ConnectionType}. */
public enum ConnectionType {
	JDBC, MDX, MS_ANALYSIS_SERVICES, OLAP;
}
