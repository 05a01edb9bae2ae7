package calnolio.api.dashboard.source;

/** Stands in for the framework type {@code calnolio.api.dashboard.source.ScriptTableImpl}. */
public class ScriptTableImpl extends ln.source.api.ScriptTable {

	/** Stands in for the framework type {@code calnolio.api.dashboard.source.ScriptTableImpl.ScriptTableProvider}. */
	public interface ScriptTableProvider {
	}
}
