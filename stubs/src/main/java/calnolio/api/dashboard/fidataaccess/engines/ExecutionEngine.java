package calnolio.api.dashboard.fidataaccess.engines;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine}. */
public class ExecutionEngine {
}
