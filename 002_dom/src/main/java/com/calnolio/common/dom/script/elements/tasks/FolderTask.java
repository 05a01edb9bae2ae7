/*
 * Runs an element's children as one task. It opens an execution level for the element, runs each
 * activated and executable taskable child in order under its own logger, and then closes the
 * level. After each child and at the end, output parameters that still lack a value are filled
 * with their defaults.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

public class FolderTask extends Task {

    private final TaskableElement element;

    public FolderTask(ProcessLogger parentLogger, TaskableElement element) {
        super(parentLogger, element.toString());
        this.element = element;
    }

    @Override
    public void doExecute(ScriptExecutionContext scriptExecutionContext) throws ScriptExecutionException {
        scriptExecutionContext.addExecutionLevel(element);
        long childDurationSum = 0;
        for (DOMNode child : ((AbstractDOMNode) element).getChildren()) {
            try {
                if (!(child instanceof TaskableElement)) {
                    continue;
                }
                TaskableElement concreteChild = (TaskableElement) child;
                // Children that are deactivated, or that report not executable for the current
                // data provider, are skipped without a log entry.
                if (!concreteChild.isActivated() || !concreteChild.isExecutable(scriptExecutionContext.getDataProvider())) {
                    continue;
                }
                final ProcessLogger logger = logProcess((Data) TextBlock.safeValueOf(concreteChild.toString()));
                final Task childTask = concreteChild.createTask(scriptExecutionContext, logger);
                childTask.execute(scriptExecutionContext);
                // The child's log is stopped here and its duration added to the sum that sets this
                // folder's own end time.
                logger.getProcessLogElement().stopAll(System.currentTimeMillis());
                childDurationSum += logger.getProcessLogElement().getDuration();
                scriptExecutionContext.getCurrentExecutionLevel().fillOutput(concreteChild.getTaskParameterHandler().getOutputParameter());
            } catch (UserAbortedException uae) {
                throw new ScriptExecutionAbortedException(uae);
            }
        }

        // The folder's end is set to its start plus the children's durations, so time spent
        // outside child tasks is not counted. For example, children taking 40 and 60 ms give a 100
        // ms folder entry.
        getProcessLogElement().stopAll(getProcessLogElement().getStartTime() + childDurationSum);
        scriptExecutionContext.getCurrentExecutionLevel().fillOutput(element.getTaskParameterHandler().getOutputParameter());
        scriptExecutionContext.finishExecutionLevel();
    }
}
