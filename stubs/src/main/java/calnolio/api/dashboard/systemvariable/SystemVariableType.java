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

import ln.base_data.Data;
import ln.base_data.DataType;

import com.calnolio.lisa.ui.UIContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.systemvariable.SystemVariableType}: a system variable of a run, with its data type; its value comes from the system variable information of the run. */
public enum SystemVariableType {
	SCRIPT_NAME(VarChar.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.getScriptName();
		}
	},
	SCRIPT_OID(Int64.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.getScriptOID();
		}
	},
	DATABASE_NAME(VarChar.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.getDatabaseName();
		}
	},
	USER(VarChar.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.getUserName();
		}
	},
	SERIAL_ID(VarChar.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.getSerialID();
		}
	},
	RELEASE(VarChar.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.getRelease();
		}
	},
	MASTER_URI_PATH(URIPath.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.getMasterPath();
		}
	},
	GROUP_URI_PATH(URIPath.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.getGroupPath();
		}
	},
	TIME_LEVEL_URIPATH(URIPath.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.getTimeLevelPath();
		}
	},
	ACCOUNTING_AREA_URI_PATH(URIPath.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.getAccountingAreaPath();
		}
	},
	EXECUTION_INSTANCE_UUID(UUID.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.getExecutionInstanceUUID();
		}
	},
	CURRENT_NODE_RQL_LOCK_KEY(Text.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.getRQLLockKey();
		}
	},
	EXECUTED_BY_DESIGNER(Bool.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.isBoolTypeSet(this);
		}
	},
	IS_HEADLESS(Bool.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.isBoolTypeSet(this);
		}
	},
	IS_E_BALANCE_BOOK_DATA_SOURCE(Bool.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.isBoolTypeSet(this);
		}
	},
	IS_E_BALANCE_BOOK_UNIT(Bool.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.isBoolTypeSet(this);
		}
	},
	IS_REPORT_BOOK_DATA_SOURCE(Bool.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.isBoolTypeSet(this);
		}
	},
	IS_REPORT_BOOK_UNIT(Bool.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return i.isBoolTypeSet(this);
		}
	},
	MODULE_ID(Int32.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return moduleID(i, q);
		}
	},
	INSTANCE_DOCUMENT_COLLECTION_OID(Int64.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return Int64.NIL;
		}
	},
	REPORTING_UNIT_NAME(VarChar.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return VarChar.NIL;
		}
	},
	REPORTING_UNIT_OID(Int64.TYPE, true) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return Int64.NIL;
		}
	},
	FISCAL_YEAR(Int32.TYPE, false) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return c(i).getFiscalYear();
		}
	},
	PERIOD_FROM(Int32.TYPE, false) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return c(i).getPeriodFrom();
		}
	},
	PERIOD_TO(Int32.TYPE, false) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return c(i).getPeriodTo();
		}
	},
	DATE_FROM(Text.TYPE, false) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return c(i).getDateFrom();
		}
	},
	DATE_TO(Text.TYPE, false) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return c(i).getDateTo();
		}
	},
	IMPORTY_TYPE(Text.TYPE, false) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return c(i).getImportType();
		}
	},
	TEMPORARY_FWH_CONNECTION(JDBCConnectionConfig.TYPE, false) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return c(i).getTemporaryFWHConnectionConfig();
		}
	},
	PERSISTENT_FWH_CONNECTION(JDBCConnectionConfig.TYPE, false) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return c(i).getPersistentFWHConnectionConfig();
		}
	},
	FINANCIAL_AREA(Text.TYPE, false) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return c(i).getFinancialArea();
		}
	},
	DMS_CODE(Text.TYPE, false) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return c(i).getDMSCode();
		}
	},
	TECHNICAL_POSTING_ID(Text.TYPE, false) {
		@Override
		Data value(SystemVariableInformation i, SystemVariableQueryContext q) {
			return c(i).getTechnicalPostingID();
		}
	};

	/** Stands in for the framework type {@code calnolio.api.dashboard.systemvariable.SystemVariableType.SystemVariableQueryContext}: where a system variable is asked for (the UI and the module of the asking element). */
	public interface SystemVariableQueryContext {
		UIContext getUIContext();

		Name getModuleName();
	}

	private final DataType<?> dataType;
	private final boolean constant;

	SystemVariableType(DataType<?> dataType, boolean constant) {
		this.dataType = dataType;
		this.constant = constant;
	}

	abstract Data value(SystemVariableInformation info, SystemVariableQueryContext context);

	public DataType<?> getDataType() {
		return dataType;
	}

	/** {@code true} when the value stays the same during a run (it can't be configured for the run). */
	public boolean isConstant() {
		return constant;
	}

	/** The value for the information and the asking context; NIL when it isn't known. */
	public Data getSystemVariableValue(SystemVariableInformation info, SystemVariableQueryContext context) {
		Data value = info == null ? null : value(info, context);
		return value == null ? dataType.NIL() : value;
	}

	private static ConfigurableSystemVariables c(SystemVariableInformation info) {
		return info.getConfigurableSystemVariables();
	}

	/** The module ID of the asking element's module alias. */
	private static Data moduleID(SystemVariableInformation info, SystemVariableQueryContext context) {
		if (context == null || context.getModuleName() == null) {
			return Int32.NIL;
		}
		Int32 id = info.getIMDBModuleMap().get(context.getModuleName());
		return id == null ? Int32.NIL : id;
	}
}
