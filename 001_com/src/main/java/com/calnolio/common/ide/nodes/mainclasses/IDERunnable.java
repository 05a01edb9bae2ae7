/*
 * Single entry point for running a node, given the execution context, a process logger for
 * messages and a non-null resolver; failures surface as ScriptExecutionException.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

public interface IDERunnable {
    void run(IDEExecutionContext executionContext, ProcessLogger processLogger, @NotNull NodeResolver resolver)
            throws ScriptExecutionException;
}
