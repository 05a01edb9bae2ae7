/*
 * Base for executable tasks: a subclass supplies doExecute, and the package-private execute wraps
 * it in call-stack depth tracking and turns runtime script errors into the checked
 * ScriptExecutionException. Logging goes through the wrapped ProcessLogger.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.lisa.widgets.processlogger.DelegatingProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.AbstractScriptExecutionRuntimeException;
import ln.source.api.ScriptExecutionException;
import ln.source.java.CallStack;

public abstract class Task extends DelegatingProcessLogger {
    private final String name;

    protected Task(ProcessLogger logger, String name) {
        super(logger);
        this.name = name;
    }

    final void execute(IDEExecutionContext executionContext) throws ScriptExecutionException {
        try {
            // The stack entry is labelled with the task name plus ".execute()"; the matching
            // decrement sits in finally, so the depth is restored whether doExecute returns or
            // throws.
            CallStack.incAndCheckStackLevel(name + ".execute()");
            doExecute(executionContext);
        } catch (AbstractScriptExecutionRuntimeException e) {
            // Runtime script errors leave this method in the checked form it declares.
            e.throwScriptExecutionException();
        } finally {
            CallStack.decStackLevel();
        }
    }

    protected abstract void doExecute(IDEExecutionContext executionContext) throws ScriptExecutionException;

    protected final String getName() {
        return name;
    }
}
