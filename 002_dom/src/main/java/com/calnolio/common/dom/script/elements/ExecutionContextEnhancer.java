package com.calnolio.common.dom.script.elements;

/**
 * Enhancers are paired: every enhanceContext is meant to be matched by finishExecution on the same
 * context, so resources set up in the first can be released in the second.
 */
public interface ExecutionContextEnhancer {
	
	/**
	 * Enhances the context that is used for the execution.
	 * 
	 * @param context The script execution context that will be enhanced.
	 */
	void enhanceContext(ScriptExecutionContext context);

	/**
	 * Called when the execution has finished, so the enhancer can clean up resources
	 * set up in enhanceContext(...).
	 * 
	 * @param context The context of the execution.
	 */
	public void finishExecution(ScriptExecutionContext context);	
}
