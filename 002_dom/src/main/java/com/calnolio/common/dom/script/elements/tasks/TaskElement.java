/*
 * Adds error handling to every task a task element creates. The final createTask method wraps the
 * subclass's task from doCreateTask in an ErrorHandlingTask, which converts runtime exceptions,
 * logs failures according to the element's error handling and turns a user abort into a script
 * abort.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.lisa.util.ScriptExceptionUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.AbstractScriptExecutionRuntimeException;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

public abstract class TaskElement extends AbstractTaskElement {

   protected TaskElement() {
      super();
   }

   protected TaskElement(DOMImportExportHandler importExportHandler, LNElement source) {
      super(importExportHandler, source);
   }

   @Override
   public final Task createTask(ScriptExecutionContext executionContext, ProcessLogger processLogger) throws
         ScriptExecutionException {
      // The wrapper and the delegate each run through Task.execute, so one run raises the stack
      // level twice, and the outer level is labelled with this element's toString.
      return new ErrorHandlingTask(doCreateTask(processLogger, executionContext.getClassLoader()), processLogger);
   }

   protected abstract Task doCreateTask(ProcessLogger processLogger, ClassLoader classLoader)
         throws ScriptExecutionException;

   private class ErrorHandlingTask extends Task {
      private Task delegate;

      private ErrorHandlingTask(Task delegate, ProcessLogger processLogger) {
         super(processLogger, TaskElement.this.toString());
         this.delegate = delegate;
      }

      @Override
      protected void doExecute(ScriptExecutionContext executionContext) throws ScriptExecutionException {
         try {
            try {
               // Runtime exceptions from the delegate are turned into checked script exceptions
               // here; a plain RuntimeException is wrapped in ScriptExecutionException, so the
               // outer catch can handle it.
               delegate.execute(executionContext);
            } catch (AbstractScriptExecutionRuntimeException e) {
               e.throwScriptExecutionException();
            } catch (RuntimeException e) {
               throw new ScriptExecutionException(e);
            }
         } catch (ScriptExecutionException e) {
            // Fehler gemäß Fehlerbehandlung des Elements loggen; ein Benutzerabbruch bricht das Skript ab.
            try {
               // This task is passed as the logger. If logging returns normally, doExecute returns
               // normally and the error goes no further. A UserAbortedException is rethrown as a
               // ScriptExecutionAbortedException built from the original error.
               ScriptExceptionUtil.logOnceWithDebugDetails(e, this, TaskElement.this.getErrorHandling());
            } catch (UserAbortedException e1) {
               throw new ScriptExecutionAbortedException(e);
            }
         }
      }
   }

}
