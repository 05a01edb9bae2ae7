package ln.base_data.jdbc;

/** Stands in for the framework type {@code ln.base_data.jdbc.JDBCDatabase}. */
public class JDBCDatabase {

	/** Stands in for the framework type {@code ln.base_data.jdbc.JDBCDatabase.DatabaseConfigKey}. */
	public enum DatabaseConfigKey {
		SSL;
	}
}
