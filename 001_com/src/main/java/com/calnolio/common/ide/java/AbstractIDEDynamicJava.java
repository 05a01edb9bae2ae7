/*
 * Base for dynamically compiled Java classes that sends their debug, info and warning logging to a
 * ProcessLogger. setProcessLogger must run before any log call, since the field starts null. Each
 * log method turns a UserAbortedException from the logger into a ScriptExecutionAbortedException,
 * so a user abort reaches the running script as a script abort.
 */
package com.calnolio.common.ide.java;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.java.AbstractDynamicJava;

import org.jetbrains.annotations.NotNull;

public class AbstractIDEDynamicJava implements AbstractDynamicJava {

    /**
     * Null until setProcessLogger is called.
     */
    private ProcessLogger processLogger;

    @Override
    public void setProcessLogger(ProcessLogger processLogger) throws ScriptExecutionAbortedException {
        this.processLogger = processLogger;
    }

    @Override
    public void logDebug(@NotNull Data debugMessage) throws ScriptExecutionAbortedException {
        try {
            processLogger.logDebug(debugMessage);
        } catch (UserAbortedException e) {
            throw new ScriptExecutionAbortedException(e);
        }
    }

    @Override
    public void logInfo(@NotNull Data infoMessage) throws ScriptExecutionAbortedException {
        try {
            processLogger.logInfo(infoMessage);
        } catch (UserAbortedException e) {
            throw new ScriptExecutionAbortedException(e);
        }
    }

    @Override
    public void logWarning(@NotNull Data warningMessage) throws ScriptExecutionAbortedException {
        try {
            processLogger.logWarning(warningMessage);
        } catch (UserAbortedException e) {
            throw new ScriptExecutionAbortedException(e);
        }
    }
}
