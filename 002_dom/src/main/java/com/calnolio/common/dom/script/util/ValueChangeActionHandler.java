package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.script.elements.properties.ValueChangeTaskable;

import java.util.List;
import java.util.Map;

/**
 * A {@link ValueChangeActionHandler} handles the actions which are triggered
 * when a variable (or script table) in a datawrapper document changes.
 */
public interface ValueChangeActionHandler {

    /**
     * Sets the properties map used by later value change actions.
     */
    void setExecutionPropertiesMap(Map<String, Object> executionPropertiesMap);

    /**
     * Executes the value change action of a {@link ValueChangeTaskable}.
     *
     * @param valueChangeTask The {@link ValueChangeTaskable} whose action
     *        should be executed.
     * @param variableDataProvider The {@link DOMVariableDataProvider} providing
     *        the values from the datawrapper document.
     */
    void executeValueChangeAction(ValueChangeTaskable valueChangeTask,
                                  DOMVariableDataProvider variableDataProvider);
    
    /**
     * Pauses the handler.
     * 
     * @param pause indicator if the handler should be paused
     */
    void pause(boolean pause);

    /**
     * Resumes the handler.
     * 
     * @param variableDataProvider The current provider for values from the data
     *            wrapper document.
     */
    List<DOMNode> resume(DOMVariableDataProvider variableDataProvider);
    
}
