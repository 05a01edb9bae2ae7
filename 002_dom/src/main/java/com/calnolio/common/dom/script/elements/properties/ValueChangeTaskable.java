/*
 * Lets a DOM node state whether a task runs when its value changes, which task that is, and how
 * the execution context is enhanced for it.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.script.elements.ExecutionContextEnhancer;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;

public interface ValueChangeTaskable extends DOMNode {
	boolean isExecuteTaskOnValueChange();
	
	TaskableElement getTask();

	ExecutionContextEnhancer createExecutionContextEnhancer();
}
