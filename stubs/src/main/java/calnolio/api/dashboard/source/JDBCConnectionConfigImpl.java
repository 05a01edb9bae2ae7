package calnolio.api.dashboard.source;

/** Stands in for the framework type {@code calnolio.api.dashboard.source.JDBCConnectionConfigImpl}. */
public class JDBCConnectionConfigImpl extends ln.source.api.JDBCConnectionConfig {
}
