package calnolio.api.dashboard.systemvariable;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

/** Stands in for the framework type {@code calnolio.api.dashboard.systemvariable.SystemTableType}: a system table of a run (financial areas, valuation levels, time levels, combinations); its rows come from the configurable system variables. */
public enum SystemTableType {
	FINANCIAL_AREAS, VALUATION_LEVELS, TIME_LEVELS, COMBINATIONS;

	/** The table for the information; {@code null} when it has none. */
	public ScriptTable getSystemVariableValue(SystemVariableInformation info) {
		ConfigurableSystemVariables c = info.getConfigurableSystemVariables();
		return switch (this) {
			case FINANCIAL_AREAS -> c.getFinancialAreaTable();
			case VALUATION_LEVELS -> c.getValuationLevelTable();
			case TIME_LEVELS -> c.getTimeLevelTable();
			case COMBINATIONS -> c.getCombinationTable();
		};
	}

	/** The columns of the table. */
	public DataRowMetaData getMetaData() {
		ScriptTable table = getSystemVariableValue(new EmptySystemVariableInformation());
		return table == null ? DataRowMetaData.EMPTY : table.getMetaData();
	}
}
