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

/** Stands in for the framework type {@code calnolio.api.dashboard.systemvariable.SystemVariableInformation}: the values of the system variables of a run. */
public interface SystemVariableInformation {
	VarChar getScriptName();

	VarChar getDatabaseName();

	VarChar getUserName();

	VarChar getSerialID();

	VarChar getRelease();

	Int64 getScriptOID();

	URIPath getMasterPath();

	URIPath getGroupPath();

	URIPath getTimeLevelPath();

	URIPath getAccountingAreaPath();

	UUID getExecutionInstanceUUID();

	Text getRQLLockKey();

	/** The truth value of a truth-valued system variable (designer run, headless run ...). */
	Bool isBoolTypeSet(SystemVariableType type);

	ConfigurableSystemVariables getConfigurableSystemVariables();

	/** From now on the configurable system variables come from the given ones. */
	void useConfigurableSystemVariables(ConfigurableSystemVariables variables);

	/** The aliases of the data model modules the program uses, with their module IDs. */
	Map<Name, Int32> getIMDBModuleMap();
}
