package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

/**
 * This interface can be used for DOM elements or other objects that can store
 * or produce variable values which, in order to debug error causes, can be
 * logged.
 */
public interface ValueDebuggable {

	/**
	 * Logs the value of this object in a human-readable form to the process logger.
	 * 
	 * @param actLogger  the logger where the data should be written to.
	 * @param actContext the data provider offering master data.
	 * @throws UserAbortedException if the user aborted the operation.
	 */
	public void logDebug(ProcessLogger actLogger, DOMVariableDataProvider actContext) throws UserAbortedException;

}
