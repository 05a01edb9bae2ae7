/*
 * Contract for DOM nodes that can be run as tasks. Implementations build their Task from the
 * execution context, report whether they are activated and executable, and expose a parameter
 * handler. They are also listener subjects, so other nodes can register them and react to changes,
 * and parameter configuration edits are announced through fireTaskParameterConfigurationChanged.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.Serializable;

import ln.source.api.ScriptExecutionException;

public interface TaskableElement extends DOMNode, DOMNodeListener.Subject, Serializable {
    Task createTask(ScriptExecutionContext scriptExecutionContext, ProcessLogger processLogger)
            throws ScriptExecutionException;
    boolean isActivated();
    boolean isExecutable(DOMVariableDataProvider globalVariableDataProvider);

    TaskParameterHandler getTaskParameterHandler();

    void fireTaskParameterConfigurationChanged(DOMExecutionContext domExecutionContext);
}
