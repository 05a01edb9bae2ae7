package com.calnolio.lisa.widgets.processlogger;

import java.util.function.Supplier;

import com.calnolio.lisa.util.interrupt.UserAbortedException;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ProcessLogger}.
 * <p>
 * Writes the log of a running process into its {@link ProcessLogElement}: lines with their level (debug, info,
 * warning, error) and sub processes, each with a logger of its own. Every call but the error calls first checks
 * whether the user asked to abort the process and then throws {@link UserAbortedException}.
 */
public class ProcessLogger {

	/** A logger that drops what it is given: every call writes into a new log that nobody keeps. */
	public static final ProcessLogger EMPTY = new ProcessLogger((ProcessLogElement) null) {
		@Override
		public ProcessLogElement getProcessLogElement() {
			return new ProcessLogElement((Data<?>) null);
		}
	};

	private final ProcessLogElement element;

	/** Creates a logger writing into the given element. */
	public ProcessLogger(ProcessLogElement element) {
		this.element = element;
	}

	/** Creates the logger of a new, untitled process log. */
	protected ProcessLogger() {
		this(new ProcessLogElement((Data<?>) null));
	}

	/** @return the element this logger writes into */
	public ProcessLogElement getProcessLogElement() {
		return element;
	}

	/** @throws UserAbortedException if the user asked to abort the process */
	protected void checkAbort() throws UserAbortedException {
		if (getProcessLogElement().isAbortRequested()) {
			throw new UserAbortedException();
		}
	}

	/** Starts a sub process and returns the logger for it. */
	public ProcessLogger logProcess(Data<?> title) throws UserAbortedException {
		checkAbort();
		return new ProcessLogger(getProcessLogElement().addProcess(title, false));
	}

	/** Starts a sub process that shows no duration (e.g. a pipeline step reporting row counts). */
	public ProcessLogger logTimelessProcess(Data<?> title) throws UserAbortedException {
		checkAbort();
		return new ProcessLogger(getProcessLogElement().addProcess(title, true));
	}

	public void logDebug(Data<?> message) throws UserAbortedException {
		log(ProcessLogElement.Type.DEBUG, message, null);
	}

	public void logDebugWithDebugDetails(Data<?> message, Data<?> details) throws UserAbortedException {
		log(ProcessLogElement.Type.DEBUG, message, details);
	}

	public void logInfo(Data<?> message) throws UserAbortedException {
		log(ProcessLogElement.Type.INFO, message, null);
	}

	public void logInfoWithDebugDetails(Data<?> message, Data<?> details) throws UserAbortedException {
		log(ProcessLogElement.Type.INFO, message, details);
	}

	public void logWarning(Data<?> message) throws UserAbortedException {
		log(ProcessLogElement.Type.WARNING, message, null);
	}

	private void log(ProcessLogElement.Type type, Data<?> message, Data<?> details) throws UserAbortedException {
		checkAbort();
		getProcessLogElement().addEntry(type, message, details, null);
	}

	/** Logs an error; this never throws, so errors can be logged while a process is aborted. */
	public void logError(Data<?> message) {
		getProcessLogElement().addEntry(ProcessLogElement.Type.ERROR, message, null, null);
	}

	public void logErrorWithDebugDetails(Data<?> message, Data<?> details) {
		getProcessLogElement().addEntry(ProcessLogElement.Type.ERROR, message, details, null);
	}

	/** Logs a failure with its message; a {@link UserAbortedException} marks the process as aborted by the user. */
	public void logError(Throwable throwable) {
		getProcessLogElement().addEntry(ProcessLogElement.Type.ERROR, null, null, throwable);
	}

	/** Sets the details shown for this process in debug view (e.g. the statement it runs). */
	public void setDebugDetails(Data<?> details) {
		getProcessLogElement().setDebugDetails(details);
	}

	/** Shows a progress text; the text is built only when it is asked for. */
	public void updateProgress(Supplier<? extends Data<?>> progress) throws UserAbortedException {
		checkAbort();
		getProcessLogElement().setProgress(progress.get());
	}

	/** Shows the number of data rows handled so far. */
	public void updateDataRowCount(int rowCount) throws UserAbortedException {
		checkAbort();
		getProcessLogElement().setDataRowCount(rowCount);
	}

	/** Ends this logger's process and all its sub processes now. */
	public void stop() {
		getProcessLogElement().stopAll(System.currentTimeMillis());
	}
}
