/*
 * Base for dynamic Java code that sends debug, info and warning messages to a ProcessLogger that
 * must first be set through setProcessLogger. When the logger raises UserAbortedException, it is
 * rethrown as ScriptExecutionAbortedException, so a user abort during logging reaches the script
 * as an execution abort.
 */
package com.calnolio.common.dom.script.runtime;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.java.AbstractDynamicJava;

import org.jetbrains.annotations.NotNull;

/**
 * A dynamic java support class that performs its logging operations through a {@link ProcessLogger}.
 */
public class AbstractDOMDynamicJava implements AbstractDynamicJava {

    /**
     * Null until setProcessLogger is called; any log method used before that throws
     * NullPointerException.
     */
    private ProcessLogger processLogger;

    public void setProcessLogger(ProcessLogger processLogger) throws ScriptExecutionAbortedException {
        this.processLogger = processLogger;
    }

    public void logDebug(@NotNull Data dataString) throws ScriptExecutionAbortedException {
        try {
            processLogger.logDebug(dataString);
        }
        catch (UserAbortedException e) {
            // The UserAbortedException is kept as the cause of the new exception.
            throw new ScriptExecutionAbortedException(e);
        }
    }

    public void logInfo(@NotNull Data dataString) throws ScriptExecutionAbortedException {
        try {
            processLogger.logInfo(dataString);
        }
        catch (UserAbortedException e) {
            throw new ScriptExecutionAbortedException(e);
        }
    }

    public void logWarning(@NotNull Data dataString) throws ScriptExecutionAbortedException {
        try {
            processLogger.logWarning(dataString);
        }
        catch (UserAbortedException e) {
            throw new ScriptExecutionAbortedException(e);
        }
    }

}
