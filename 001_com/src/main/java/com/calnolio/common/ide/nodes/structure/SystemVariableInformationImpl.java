/*
 * Answers IDE queries for system variables and system tables from the current execution
 * configuration, and falls back to a second SystemVariableInformation whenever that configuration
 * leaves a value unset. Every variable getter goes through getVariableValue, which asks
 * findVariableData for the configured value and evaluates the variable type against the fallback
 * when that value is NIL. Tables take the same path through getTableValue and findTableSetting,
 * where an empty table means "not set". The configuration is fetched from the supplier on every
 * lookup, so nothing is cached between calls.
 */
package com.calnolio.common.ide.nodes.structure;

import com.calnolio.common.ide.execution.configuration.DefaultIDEExecutionConfiguration;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfiguration;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemTableSetting;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemVariableSetting;
import com.calnolio.common.ide.nodes.valuesource.IDESystemVariableQueryContext;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.Map;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;

import calnolio.api.dashboard.systemvariable.ConfigurableSystemVariables;
import calnolio.api.dashboard.systemvariable.EmptySystemVariableInformation;
import calnolio.api.dashboard.systemvariable.SystemTableType;
import calnolio.api.dashboard.systemvariable.SystemVariableInformation;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SystemVariableInformationImpl implements SystemVariableInformation {

    /**
     * Used only to get the node resolver that the module map lookup needs.
     */
    private final IDERootNode rootNode;
    /**
     * Supplies every value the configuration leaves unset, and receives objects passed to
     * useConfigurableSystemVariables.
     */
    private final SystemVariableInformation fallbackInformation;
    /**
     * One view per instance; as an inner class it reads through this object's configuration and
     * fallback.
     */
    private final ConfigurableSystemVariables configurableVariables = new ConfigurableVariables();
    /**
     * Called again on each lookup, so the next call sees a replaced or edited configuration.
     */
    private final Supplier<IDEExecutionConfiguration> configurationSupplier;

    SystemVariableInformationImpl(IDERootNode rootNode,
                                  Supplier<IDEExecutionConfiguration> configurationSupplier,
                                  SystemVariableInformation fallbackInformation) {
        super();
        this.rootNode = rootNode;
        this.fallbackInformation = fallbackInformation;
        this.configurationSupplier = configurationSupplier;
    }

    @NotNull
    public Bool isBoolTypeSet(SystemVariableType systemVariableType) {
        // The cast to the requested type is unchecked, because T erases to Data inside
        // getVariableValue; a stored value of another class fails with ClassCastException at this
        // return, not inside the lookup.
        return getVariableValue(systemVariableType);
    }

    @NotNull
    public VarChar getScriptName() {
        return getVariableValue(SystemVariableType.SCRIPT_NAME);
    }

    @NotNull
    public VarChar getDatabaseName() {
        return getVariableValue(SystemVariableType.DATABASE_NAME);
    }

    @NotNull
    @Override
    public VarChar getUserName() {
        return getVariableValue(SystemVariableType.USER);
    }

    @NotNull
    public VarChar getSerialID() {
        return getVariableValue(SystemVariableType.SERIAL_ID);
    }

    @NotNull
    public VarChar getRelease() {
        return getVariableValue(SystemVariableType.RELEASE);
    }

    @NotNull
    public Int64 getScriptOID() {
        return getVariableValue(SystemVariableType.SCRIPT_OID);
    }

    @NotNull
    public URIPath getMasterPath() {
        return getVariableValue(SystemVariableType.MASTER_URI_PATH);
    }

    @NotNull
    public URIPath getGroupPath() {
        return getVariableValue(SystemVariableType.GROUP_URI_PATH);
    }

    @NotNull
    public URIPath getTimeLevelPath() {
        return getVariableValue(SystemVariableType.TIME_LEVEL_URIPATH);
    }

    @NotNull
    public URIPath getAccountingAreaPath() {
        return getVariableValue(SystemVariableType.ACCOUNTING_AREA_URI_PATH);
    }

    @NotNull
    public UUID getExecutionInstanceUUID() {
        return getVariableValue(SystemVariableType.EXECUTION_INSTANCE_UUID);
    }

    @NotNull
    public Text getRQLLockKey() {
        return getVariableValue(SystemVariableType.CURRENT_NODE_RQL_LOCK_KEY);
    }

    @NotNull
    @Override
    public ConfigurableSystemVariables getConfigurableSystemVariables() {
        return configurableVariables;
    }

    @Override
    public void useConfigurableSystemVariables(@NotNull ConfigurableSystemVariables configurableSystemVariables) {
        // Passes the object only to the fallback; getConfigurableSystemVariables keeps returning
        // this class's own inner view.
        fallbackInformation.useConfigurableSystemVariables(configurableSystemVariables);
    }

    @NotNull
    @Override
    public Map<Name, Int32> getIMDBModuleMap() {
        // A configuration of any other type, or none, yields the fallback's module map, like the
        // variable and table lookups, which treat other types as "not set".
        IDEExecutionConfiguration configuration = configurationSupplier.get();
        if (!(configuration instanceof DefaultIDEExecutionConfiguration)) {
            return fallbackInformation.getIMDBModuleMap();
        }

        // The map is rebuilt from the configuration against the root node's resolver on each call.
        return ((DefaultIDEExecutionConfiguration) configuration).getModuleMap(rootNode.getNodeResolver());
    }

    /**
     * A non-NIL value from findVariableData wins. A NIL value makes the variable type compute its
     * value from the fallback with an empty query context, whether the setting itself holds NIL or
     * the configuration does not cover the type. For example, under a non-default configuration
     * SCRIPT_NAME comes back as NIL and is taken from the fallback.
     */
    private <T extends Data> T getVariableValue(SystemVariableType systemVariableType) {
        Data data = findVariableData(systemVariableType);
        try {
            if (data.isNIL()) {
                return (T) systemVariableType.getSystemVariableValue(fallbackInformation, IDESystemVariableQueryContext.EMPTY_QUERY_CONTEXT);
            } else {
                return (T) data;
            }
        } catch (IllegalStateException e) {
            throw wrapError(e);
        }
    }

    /**
     * Only types in RELEVANT_SYSTEM_VARIABLE_TYPES are read from a
     * DefaultIDEExecutionConfiguration, and for those a matching setting must exist, otherwise the
     * lookup throws instead of falling back.
     */
    private <T extends Data> T findVariableData(SystemVariableType systemVariableType) {
        IDEExecutionConfiguration executionConfiguration = configurationSupplier.get();
        if (IDEExecutionConfiguration.RELEVANT_SYSTEM_VARIABLE_TYPES.contains(systemVariableType) && executionConfiguration instanceof DefaultIDEExecutionConfiguration) {
            try {
                for (SystemVariableSetting systemVariableSetting : ((DefaultIDEExecutionConfiguration) executionConfiguration).getSystemVariableSettings()) {
                    if (systemVariableSetting.getType() == systemVariableType) {
                        // The first setting of the requested type wins; if its value is NIL,
                        // getVariableValue treats it as unset.
                        return (T) systemVariableSetting.getValue();
                    }
                }
                throw new IllegalStateException("No value present for " + systemVariableType);
            } catch (IllegalStateException e) {
                throw wrapError(e);
            }
        } else {
            DataType dataType = systemVariableType.getDataType();
            // The NIL of the variable's own data type is the "not configured" marker that
            // getVariableValue checks with isNIL.
            return (T) dataType.NIL();
        }
    }

    /**
     * Works like getVariableValue but is triggered by emptiness instead of NIL, so a table that is
     * configured but empty is also replaced by the fallback's table.
     */
    private ScriptTable getTableValue(SystemTableType systemTableType) {
        ScriptTable scriptTable = findTableSetting(systemTableType);

        try {
            if (scriptTable.isEmpty()) {
                return systemTableType.getSystemVariableValue(fallbackInformation);
            } else {
                return scriptTable;
            }
        } catch (IllegalStateException e) {
            throw wrapError(e);
        }
    }

    /**
     * Unlike findVariableData there is no relevance filter: under a
     * DefaultIDEExecutionConfiguration every table type needs a setting, or an
     * IllegalStateException is thrown.
     */
    private ScriptTable findTableSetting(SystemTableType systemTableType) {
        IDEExecutionConfiguration executionConfiguration = configurationSupplier.get();
        if (executionConfiguration instanceof DefaultIDEExecutionConfiguration) {
            try {
                for (SystemTableSetting systemTableSetting : ((DefaultIDEExecutionConfiguration) executionConfiguration).getSystemTableSettings()) {
                    if (systemTableSetting.getType() == systemTableType) {
                        return systemTableSetting.getValue();
                    }
                }
                throw new IllegalStateException("No table present for " + systemTableType);
            } catch (IllegalStateException e) {
                throw wrapError(e);
            }
        } else {
            // A new empty table marks "not configured", which sends getTableValue to the fallback.
            return new ScriptTable();
        }
    }

    /**
     * Returns the given exception unchanged, so each catch block rethrows the original.
     */
    private static IllegalStateException wrapError(IllegalStateException e) {
        return e;
    }

    /**
     * Getters not overridden here keep the behavior of EmptyConfigurableSystemVariables. The ones
     * below resolve through the outer instance and follow the same configuration-then-fallback
     * rule as the top-level getters.
     */
    private class ConfigurableVariables extends EmptySystemVariableInformation.EmptyConfigurableSystemVariables {

        @NotNull
        public Int32 getFiscalYear() {
            return getVariableValue(SystemVariableType.FISCAL_YEAR);
        }

        @NotNull
        public Int32 getPeriodFrom() {
            return getVariableValue(SystemVariableType.PERIOD_FROM);
        }

        @NotNull
        public Int32 getPeriodTo() {
            return getVariableValue(SystemVariableType.PERIOD_TO);
        }

        @NotNull
        public Text getDateFrom() {
            return getVariableValue(SystemVariableType.DATE_FROM);
        }

        @NotNull
        public Text getDateTo() {
            return getVariableValue(SystemVariableType.DATE_TO);
        }

        @NotNull
        public Text getImportType() {
            return getVariableValue(SystemVariableType.IMPORTY_TYPE);
        }

        @NotNull
        public JDBCConnectionConfig getTemporaryFWHConnectionConfig() {
            return getVariableValue(SystemVariableType.TEMPORARY_FWH_CONNECTION);
        }

        @NotNull
        public JDBCConnectionConfig getPersistentFWHConnectionConfig() {
            return getVariableValue(SystemVariableType.PERSISTENT_FWH_CONNECTION);
        }

        @NotNull
        public Text getFinancialArea() {
            return getVariableValue(SystemVariableType.FINANCIAL_AREA);
        }

        @NotNull
        public Text getDMSCode() {
            return getVariableValue(SystemVariableType.DMS_CODE);
        }

        @NotNull
        public Text getTechnicalPostingID() {
            return getVariableValue(SystemVariableType.TECHNICAL_POSTING_ID);
        }

        @Nullable
        public ScriptTable getFinancialAreaTable() {
            // Each table getter resolves through getTableValue, so a missing setting under a
            // DefaultIDEExecutionConfiguration throws instead of returning null.
            return getTableValue(SystemTableType.FINANCIAL_AREAS);
        }

        @Nullable
        public ScriptTable getValuationLevelTable() {
            return getTableValue(SystemTableType.VALUATION_LEVELS);
        }

        @Nullable
        public ScriptTable getTimeLevelTable() {
            return getTableValue(SystemTableType.TIME_LEVELS);
        }

        @Nullable
        public ScriptTable getCombinationTable() {
            return getTableValue(SystemTableType.COMBINATIONS);
        }
    }
}
