/*
 * Wraps another task under its name and turns failures into logged errors. Runtime exceptions
 * become ScriptExecutionException. ScriptExceptionUtil then logs them according to the configured
 * ErrorHandling, and the failure does not propagate. Only a UserAbortedException raised while
 * logging escapes, as ScriptExecutionAbortedException.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.lisa.util.ScriptExceptionUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.AbstractScriptExecutionRuntimeException;
import ln.source.api.ErrorHandling;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

public class ErrorHandlingTaskWrapper extends Task {

	private final Task task;
	private final ErrorHandling errorHandling;

	/**
	 * Creates a new task
	 *
	 * @param processLogger the process logger to write to.
	 */
	public ErrorHandlingTaskWrapper(ProcessLogger processLogger, Task task, ErrorHandling errorHandling) {
		super(processLogger, task.getName());
		this.task = task;
		this.errorHandling = errorHandling;
	}

	@Override
	protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
		try {
			try {
				task.execute(context);
			} catch (AbstractScriptExecutionRuntimeException e) {
				// Rethrows as the checked ScriptExecutionException, which the outer catch handles
				// like any other failure.
				e.throwScriptExecutionException();
			} catch (RuntimeException e) {
				throw new ScriptExecutionException(e);
			}
		} catch (ScriptExecutionException e) {
			try {
				// When this call returns normally, doExecute completes without error, so the
				// wrapped task's failure stops here.
				ScriptExceptionUtil.logOnceWithDebugDetails(e, this, errorHandling);
			} catch (UserAbortedException e1) {
				throw new ScriptExecutionAbortedException(e);
			}
		}
	}

}
