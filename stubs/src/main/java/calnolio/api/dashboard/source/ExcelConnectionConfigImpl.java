package calnolio.api.dashboard.source;

/** Stands in for the framework type {@code calnolio.api.dashboard.source.ExcelConnectionConfigImpl}. */
public class ExcelConnectionConfigImpl extends ln.source.api.ExcelConnectionConfig {
}
