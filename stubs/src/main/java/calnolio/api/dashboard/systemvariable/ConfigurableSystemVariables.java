package calnolio.api.dashboard.systemvariable;

import java.util.Map;

import com.calnolio.lisa.datawrapper.data.ScriptTable;

import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;

/** Stands in for the framework type {@code calnolio.api.dashboard.systemvariable.ConfigurableSystemVariables}: the system variables a run can be configured with (fiscal year, periods, import type, connections ...) and the system tables. */
public interface ConfigurableSystemVariables {
	Int32 getFiscalYear();

	Int32 getPeriodFrom();

	Int32 getPeriodTo();

	Text getDateFrom();

	Text getDateTo();

	Text getImportType();

	JDBCConnectionConfig getTemporaryFWHConnectionConfig();

	JDBCConnectionConfig getPersistentFWHConnectionConfig();

	Text getFinancialArea();

	Text getDMSCode();

	Text getTechnicalPostingID();

	ScriptTable getFinancialAreaTable();

	ScriptTable getValuationLevelTable();

	ScriptTable getTimeLevelTable();

	ScriptTable getCombinationTable();
}
