/*
 * Contract for a single dynamic Java action run through execute with the script execution context,
 * inheriting the logging helpers.
 */
package com.calnolio.common.dom.script.runtime;

import com.calnolio.common.dom.script.api.ScriptExecutionContext;

import ln.source.api.ScriptExecutionException;

/**
 * Abstract base class for Dynamic Java tasks.
 */
public abstract class DynamicJavaTask extends AbstractDOMDynamicJava {

    public abstract void execute(ScriptExecutionContext context) throws ScriptExecutionException;

}
