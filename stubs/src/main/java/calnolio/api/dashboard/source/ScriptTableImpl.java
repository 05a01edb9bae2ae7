package calnolio.api.dashboard.source;

import calnolio.api.dashboard.data.DashboardDataKey;

import ln.source.api.ScriptTable;

/** Stands in for the framework type {@code calnolio.api.dashboard.source.ScriptTableImpl}: the table of a script, kept as a table of the run under a key. */
public class ScriptTableImpl implements ScriptTable {
	/** Stands in for the framework type {@code calnolio.api.dashboard.source.ScriptTableImpl.ScriptTableProvider}: reads and writes the tables of the run. */
	public interface ScriptTableProvider {
		com.calnolio.lisa.datawrapper.data.ScriptTable getScriptTable(DashboardDataKey key);

		void setScriptTable(DashboardDataKey key, com.calnolio.lisa.datawrapper.data.ScriptTable table);
	}

	private final ScriptTableProvider provider;
	private final DashboardDataKey key;

	public ScriptTableImpl(ScriptTableProvider provider, DashboardDataKey key) {
		this.provider = provider;
		this.key = key;
	}

	/** The table as it is now. */
	public com.calnolio.lisa.datawrapper.data.ScriptTable getTable() {
		return provider.getScriptTable(key);
	}

	/** Replaces the table. */
	public void setTable(com.calnolio.lisa.datawrapper.data.ScriptTable table) {
		provider.setScriptTable(key, table);
	}

	@Override
	public int size() {
		com.calnolio.lisa.datawrapper.data.ScriptTable table = getTable();
		return table == null ? 0 : table.getRowList().size();
	}
}
