/*
 * Abstract base for dynamically compiled Java run as a task against an IDEJavaExecutionContext.
 */
package com.calnolio.common.ide.java;

import ln.source.api.ScriptExecutionException;

public abstract class DynamicIDEJavaTask extends AbstractIDEDynamicJava {

    public abstract void execute(IDEJavaExecutionContext context) throws ScriptExecutionException;

}
