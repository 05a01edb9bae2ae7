/*
 * Immutable carrier of an optional UI context and a module name, passed to system variable
 * queries.
 */
package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.text.Name;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.Nullable;

/**
 * IDE implementation of {@link SystemVariableType.SystemVariableQueryContext}
 */
public class IDESystemVariableQueryContext implements SystemVariableType.SystemVariableQueryContext {
    /**
     * Shared instance for queries that have no UI context and no module, using Name.NIL.
     */
    public static final SystemVariableType.SystemVariableQueryContext EMPTY_QUERY_CONTEXT = new IDESystemVariableQueryContext(null, Name.NIL);

    @Nullable
    private final UIContext uiContext;
    private final Name moduleName;

    public IDESystemVariableQueryContext(@Nullable UIContext uiContext, Name moduleName) {
        this.uiContext = uiContext;
        this.moduleName = moduleName;
    }

    @Nullable
    public UIContext getUIContext() {
        return uiContext;
    }

    public Name getModuleName() {
        return moduleName;
    }
}
