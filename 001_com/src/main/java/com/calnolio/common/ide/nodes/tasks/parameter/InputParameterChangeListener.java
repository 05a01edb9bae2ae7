package com.calnolio.common.ide.nodes.tasks.parameter;

import com.calnolio.common.ide.IDEContext;

import java.util.List;

/**
 * Implemented by task nodes that react when their input parameter list is replaced through the
 * edit controller.
 */
public interface InputParameterChangeListener {
    /**
     * Gets notified when the input parameter list is changed.<br>
     * Updates to the node based on the given parameter list can be called here.
     *
     * @param inputParameters the parameters that are now set as inputs of this node.
     */
    void inputParameterListChanged(IDEContext ideContext, List<TaskParameter> inputParameters);
}
