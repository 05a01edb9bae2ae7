package ln.base_data.connection;

/** Stands in for the framework type {@code ln.base_data.connection.MDXConnectionConfig}. */
public class MDXConnectionConfig {
}
