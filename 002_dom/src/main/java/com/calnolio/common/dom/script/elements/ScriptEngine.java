/*
 * Runs a Script with a fixed execution context and passes itself along to the script. The three
 * factories set the designer flag: both createScriptDesignerEngine variants give true, and
 * createDefaultScriptEngine gives false. Each executeScript overload first hands the engine's
 * execution-properties map to the data provider and then delegates to the script. The two
 * overloads without an enhancer then call the finishExecution hook, which is empty here;
 * constructors are protected and the hook is overridable.
 */
package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Collections;
import java.util.Map;

import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Executes a script. Used in context of execution in designer and for dashboard execution.
 */
public class ScriptEngine {

    /**
     * Keys for entries of the execution properties map; this class defines them but reads none of
     * them itself.
     */
    public static final String HTTP_HOST_WITH_PORT = "httpHostWithPort";
    public static final String DATABASE_NAME = "databaseName";
    public static final String SESSION_ID = "sessionID";
    public static final String USER_NAME = "userName";
    public static final String SERIAL_ID = "serialID";
    public static final String RELEASE = "release";
    /**
     * True for both designer factories, false only for createDefaultScriptEngine.
     */
    private final boolean executedByDesigner;
    private final DOMExecutionContext executionContext;
    private final Map<String, Object> executionPropertiesMap;
    private DashboardUIContext dashboardUIContext;

    public static ScriptEngine createScriptDesignerEngine(@NotNull DashboardUIContext dashboardUIContext) {
        return new ScriptEngine(dashboardUIContext);
    }

    public static ScriptEngine createScriptDesignerEngine(DOMExecutionContext executionContext) {
        return new ScriptEngine(executionContext, true);
    }

    public static ScriptEngine createDefaultScriptEngine(Map<String, Object> executionPropertiesMap) {
        return new ScriptEngine(new DefaultDOMExecutionContext(executionPropertiesMap), false);
    }

    protected ScriptEngine(@NotNull DashboardUIContext dashboardUIContext) {
        // Unchecked cast of the dashboard property; a missing property falls back to an immutable
        // empty map.
        Map<String, Object> executionPropertiesMap = (Map<String, Object>) dashboardUIContext.getProperty("ExecutionPropertiesMap");
        executionPropertiesMap = executionPropertiesMap == null ? Collections.emptyMap() : executionPropertiesMap;
        this.executionContext = new DefaultDOMExecutionContext(executionPropertiesMap);
        // Stores the map reported by the new context, so the engine and the context refer to the
        // same map object.
        this.executionPropertiesMap = executionContext.getExecutionPropertiesMap();
        this.dashboardUIContext = dashboardUIContext;
        this.executedByDesigner = true;
    }

    protected ScriptEngine(DOMExecutionContext executionContext, boolean executedByDesigner) {
        this.executedByDesigner = executedByDesigner;
        this.executionContext = executionContext;
        this.executionPropertiesMap = executionContext.getExecutionPropertiesMap();
    }

    /**
     * Called after the two non-enhancer executeScript overloads return normally; it is not in a
     * finally block, so it is skipped when the script throws.
     */
    public void finishExecution() {

    }

    public final void executeScript(ProcessLogger processLogger, Script script, DOMVariableDataProvider dataProvider) throws ScriptExecutionException {
        // Must run before the script executes so that the data provider sees the properties during
        // execution.
        dataProvider.setExecutionPropertiesMap(executionPropertiesMap);

        script.executeScript(processLogger, executionContext, this, dataProvider);
        finishExecution();
    }

    public final void executeScript(ProcessLogger processLogger, Script script, TaskableElement executingElement, DOMVariableDataProvider dataProvider) throws ScriptExecutionException {
        dataProvider.setExecutionPropertiesMap(executionPropertiesMap);

        script.execute(processLogger, executionContext, executingElement, this, dataProvider);
        finishExecution();
    }

    /**
     * Unlike the other two overloads, this one passes the enhancer through and does not call
     * finishExecution afterwards.
     */
    public final void executeScript(ProcessLogger processLogger, Script script, TaskableElement executingElement, DOMVariableDataProvider dataProvider, ExecutionContextEnhancer enhancer) throws ScriptExecutionException {
        dataProvider.setExecutionPropertiesMap(executionPropertiesMap);

        script.execute(processLogger, executionContext, executingElement, this, dataProvider, enhancer);
    }

    public final boolean isExecutedByDesigner() {
        return executedByDesigner;
    }

    public Map<String, Object> getExecutionPropertiesMap() {
        return executionPropertiesMap;
    }

    @Nullable
    public DashboardUIContext getDashboardUIContext(){
        return this.dashboardUIContext;
    }
}
