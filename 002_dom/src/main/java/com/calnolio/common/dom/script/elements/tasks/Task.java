/*
 * Base for runnable script tasks that are also process loggers built on the given logger. The
 * final execute method raises the call stack level, labelled with this task's label, around the
 * subclass's doExecute.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.lisa.widgets.processlogger.DelegatingProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;
import ln.source.java.CallStack;

public abstract class Task extends DelegatingProcessLogger {
   private final String label;

   protected Task(ProcessLogger processLogger, String label) {
      super(processLogger);
      this.label = label;
   }

   public final void execute(ScriptExecutionContext executionContext) throws ScriptExecutionException {
      try {
         // ScriptExecutionAborted, UserAbortedException keinesfalls in diesem Element verwursten
         CallStack.incAndCheckStackLevel(label + ".execute()");
         doExecute(executionContext);
      } finally {
         CallStack.decStackLevel();
      }
   }

   protected abstract void doExecute(ScriptExecutionContext executionContext) throws ScriptExecutionException;
}
