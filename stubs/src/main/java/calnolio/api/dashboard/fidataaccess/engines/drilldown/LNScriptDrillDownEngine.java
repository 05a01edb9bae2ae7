package calnolio.api.dashboard.fidataaccess.engines.drilldown;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.drilldown.LNScriptDrillDownEngine}. */
public class LNScriptDrillDownEngine {

	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.drilldown.LNScriptDrillDownEngine.ExecutionType}. */
	public enum ExecutionType {
		ACCOUNT_ROWS, POSTING;
	}
}
