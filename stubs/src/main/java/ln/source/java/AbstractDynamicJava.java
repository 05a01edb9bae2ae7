package ln.source.java;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.source.api.ScriptExecutionAbortedException;

/** Stands in for the framework type {@code ln.source.java.AbstractDynamicJava}: the base of user Java code run by a program: it logs to the process logger of the run. */
public interface AbstractDynamicJava {
	void setProcessLogger(ProcessLogger processLogger) throws ScriptExecutionAbortedException;

	void logDebug(Data message) throws ScriptExecutionAbortedException;

	void logInfo(Data message) throws ScriptExecutionAbortedException;

	void logWarning(Data message) throws ScriptExecutionAbortedException;
}
