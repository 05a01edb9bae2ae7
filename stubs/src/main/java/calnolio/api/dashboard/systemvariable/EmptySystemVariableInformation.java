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

import java.util.LinkedHashMap;

/** Stands in for the framework type {@code calnolio.api.dashboard.systemvariable.EmptySystemVariableInformation}: system variable information of a run that has none set: every value is NIL, the module map is empty. */
public class EmptySystemVariableInformation implements SystemVariableInformation {
	/** Stands in for the framework type {@code calnolio.api.dashboard.systemvariable.EmptySystemVariableInformation.EmptyConfigurableSystemVariables}: configurable system variables none of which is set. */
	public static class EmptyConfigurableSystemVariables implements ConfigurableSystemVariables {
		public EmptyConfigurableSystemVariables() {
		}

		@Override
		public Int32 getFiscalYear() {
			return Int32.NIL;
		}

		@Override
		public Int32 getPeriodFrom() {
			return Int32.NIL;
		}

		@Override
		public Int32 getPeriodTo() {
			return Int32.NIL;
		}

		@Override
		public Text getDateFrom() {
			return Text.NIL;
		}

		@Override
		public Text getDateTo() {
			return Text.NIL;
		}

		@Override
		public Text getImportType() {
			return Text.NIL;
		}

		@Override
		public JDBCConnectionConfig getTemporaryFWHConnectionConfig() {
			return JDBCConnectionConfig.NIL;
		}

		@Override
		public JDBCConnectionConfig getPersistentFWHConnectionConfig() {
			return JDBCConnectionConfig.NIL;
		}

		@Override
		public Text getFinancialArea() {
			return Text.NIL;
		}

		@Override
		public Text getDMSCode() {
			return Text.NIL;
		}

		@Override
		public Text getTechnicalPostingID() {
			return Text.NIL;
		}

		@Override
		public ScriptTable getFinancialAreaTable() {
			return null;
		}

		@Override
		public ScriptTable getValuationLevelTable() {
			return null;
		}

		@Override
		public ScriptTable getTimeLevelTable() {
			return null;
		}

		@Override
		public ScriptTable getCombinationTable() {
			return null;
		}
	}

	private ConfigurableSystemVariables configurable = new EmptyConfigurableSystemVariables();

	@Override
	public VarChar getScriptName() {
		return VarChar.NIL;
	}

	@Override
	public VarChar getDatabaseName() {
		return VarChar.NIL;
	}

	@Override
	public VarChar getUserName() {
		return VarChar.NIL;
	}

	@Override
	public VarChar getSerialID() {
		return VarChar.NIL;
	}

	@Override
	public VarChar getRelease() {
		return VarChar.NIL;
	}

	@Override
	public Int64 getScriptOID() {
		return Int64.NIL;
	}

	@Override
	public URIPath getMasterPath() {
		return URIPath.NIL;
	}

	@Override
	public URIPath getGroupPath() {
		return URIPath.NIL;
	}

	@Override
	public URIPath getTimeLevelPath() {
		return URIPath.NIL;
	}

	@Override
	public URIPath getAccountingAreaPath() {
		return URIPath.NIL;
	}

	@Override
	public UUID getExecutionInstanceUUID() {
		return UUID.NIL;
	}

	@Override
	public Text getRQLLockKey() {
		return Text.NIL;
	}

	@Override
	public Bool isBoolTypeSet(SystemVariableType type) {
		return Bool.NIL;
	}

	@Override
	public ConfigurableSystemVariables getConfigurableSystemVariables() {
		return configurable;
	}

	@Override
	public void useConfigurableSystemVariables(ConfigurableSystemVariables variables) {
		this.configurable = variables;
	}

	@Override
	public Map<Name, Int32> getIMDBModuleMap() {
		return new LinkedHashMap<>();
	}
}
