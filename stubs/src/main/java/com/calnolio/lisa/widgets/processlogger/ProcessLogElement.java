package com.calnolio.lisa.widgets.processlogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;
import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ProcessLogElement}.
 * <p>
 * One node of a process log: a process with its title, start and end time, progress, debug details, and the log
 * lines and sub processes logged under it. The error level of a process is the worst of its lines and sub processes.
 * Listeners registered on the root hear of every change in the tree; an abort requested on the root makes the
 * loggers of the tree throw {@code UserAbortedException}.
 */
public class ProcessLogElement {

	/** The kind of a log entry. */
	public enum Type {
		PROCESS, DEBUG, INFO, WARNING, ERROR
	}

	private final ProcessLogElement parent;
	private final Type type;
	private final Data<?> text;
	private final boolean timeless;
	private final long startTime;
	private volatile long endTime = -1;
	private volatile Data<?> debugDetails;
	private volatile Data<?> progress;
	private volatile int dataRowCount = -1;
	private volatile boolean abortRequested;
	private ProcessLoggerErrorLevel ownLevel = ProcessLoggerErrorLevel.OK;
	private Throwable throwable;
	private final List<ProcessLogElement> children = new CopyOnWriteArrayList<>();
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

	/** Creates the root of a process log. */
	public ProcessLogElement(Data<?> title) {
		this(null, Type.PROCESS, title, false);
	}

	private ProcessLogElement(ProcessLogElement parent, Type type, Data<?> text, boolean timeless) {
		this.parent = parent;
		this.type = type;
		this.text = text;
		this.timeless = timeless;
		this.startTime = System.currentTimeMillis();
		if (type != Type.PROCESS) {
			this.endTime = startTime;
		}
	}

	/** Adds a sub process and returns it. */
	ProcessLogElement addProcess(Data<?> title, boolean timelessProcess) {
		return add(new ProcessLogElement(this, Type.PROCESS, title, timelessProcess));
	}

	/** Adds a log line and returns it. */
	ProcessLogElement addEntry(Type entryType, Data<?> message, Data<?> details, Throwable cause) {
		ProcessLogElement entry = new ProcessLogElement(this, entryType, message, true);
		entry.debugDetails = details;
		entry.throwable = cause;
		switch (entryType) {
			case WARNING:
				entry.ownLevel = ProcessLoggerErrorLevel.WARNING;
				break;
			case ERROR:
				entry.ownLevel = cause instanceof com.calnolio.lisa.util.interrupt.UserAbortedException
						? ProcessLoggerErrorLevel.ABORTED_BY_USER
						: ProcessLoggerErrorLevel.ERROR;
				break;
			default:
				break;
		}
		return add(entry);
	}

	private ProcessLogElement add(ProcessLogElement child) {
		children.add(child);
		fireChanged();
		return child;
	}

	public ProcessLogElement getParent() {
		return parent;
	}

	public ProcessLogElement getRoot() {
		return parent == null ? this : parent.getRoot();
	}

	public Type getType() {
		return type;
	}

	public Data<?> getText() {
		return text;
	}

	public List<ProcessLogElement> getChildren() {
		return new ArrayList<>(children);
	}

	public Throwable getThrowable() {
		return throwable;
	}

	/** @return true for a process that shows no duration (e.g. a pipeline step counted by rows) */
	public boolean isTimeless() {
		return timeless;
	}

	public long getStartTime() {
		return startTime;
	}

	/** @return the end time, or -1 while the process runs */
	public long getEndTime() {
		return endTime;
	}

	public boolean isRunning() {
		return endTime < 0;
	}

	/** @return the run time in milliseconds, up to now while the process runs */
	public long getDuration() {
		return (endTime < 0 ? System.currentTimeMillis() : endTime) - startTime;
	}

	/** Ends this process at the given time; sub processes stay as they are. */
	public void stopThis(long time) {
		if (endTime < 0) {
			endTime = time;
			fireChanged();
		}
	}

	/** Ends this process and every sub process still running at the given time. */
	public void stopAll(long time) {
		for (ProcessLogElement child : children) {
			child.stopAll(time);
		}
		stopThis(time);
	}

	public Data<?> getDebugDetails() {
		return debugDetails;
	}

	public void setDebugDetails(Data<?> debugDetails) {
		this.debugDetails = debugDetails;
		fireChanged();
	}

	/** @return the latest progress text, or null */
	public Data<?> getProgress() {
		return progress;
	}

	void setProgress(Data<?> progress) {
		this.progress = progress;
		fireChanged();
	}

	/** @return the number of data rows handled so far, or -1 if none were counted */
	public int getDataRowCount() {
		return dataRowCount;
	}

	void setDataRowCount(int dataRowCount) {
		this.dataRowCount = dataRowCount;
		fireChanged();
	}

	/** @return the worst level of this element, its log lines and its sub processes */
	public ProcessLoggerErrorLevel getErrorLevel() {
		ProcessLoggerErrorLevel level = ownLevel;
		for (ProcessLogElement child : children) {
			level = level.max(child.getErrorLevel());
		}
		return level;
	}

	/** Asks every logger of this log to stop: their next call throws {@code UserAbortedException}. */
	public void requestAbort() {
		getRoot().abortRequested = true;
	}

	public boolean isAbortRequested() {
		return getRoot().abortRequested;
	}

	public void addChangeListener(ChangeListener listener) {
		getRoot().listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		getRoot().listeners.remove(listener);
	}

	private void fireChanged() {
		ProcessLogElement root = getRoot();
		if (!root.listeners.isEmpty()) {
			ChangeEvent event = new ChangeEvent(this);
			for (ChangeListener listener : root.listeners) {
				listener.stateChanged(event);
			}
		}
	}

	/** @return one line of this element: kind, text, duration, progress */
	public String toLine() {
		StringBuilder line = new StringBuilder();
		if (type != Type.PROCESS) {
			line.append('[').append(type).append("] ");
		}
		if (text != null) {
			line.append(text);
		}
		else if (throwable != null) {
			line.append(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
		}
		if (type == Type.PROCESS) {
			if (progress != null) {
				line.append(" (").append(progress).append(')');
			}
			if (dataRowCount >= 0) {
				line.append(" [").append(dataRowCount).append(']');
			}
			if (!timeless) {
				line.append(" - ").append(getDuration()).append(" ms");
			}
		}
		return line.toString();
	}

	/** @return the whole log below this element as text data (see {@link #toString()}) */
	public Data<?> getToStringAsData() {
		return TextBlock.safeValueOf(toString());
	}

	/** @return this element and everything below it as XML, e.g. for writing it to a log */
	public LNElement getXMLElement() {
		LNElement element = new LNElement(type == Type.PROCESS ? "Process" : "Entry");
		element.setAttribute("type", type.name());
		element.setAttribute("level", getErrorLevel().name());
		element.setAttribute("start", String.valueOf(startTime));
		if (endTime >= 0) {
			element.setAttribute("end", String.valueOf(endTime));
		}
		String line = toLine();
		if (!line.isEmpty()) {
			element.setAttribute("text", line);
		}
		if (debugDetails != null) {
			element.setText(debugDetails.toString());
		}
		for (ProcessLogElement child : children) {
			element.addChild(child.getXMLElement());
		}
		return element;
	}

	/** @return the whole log below this element, one indented line per entry */
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		append(out, 0);
		return out.toString();
	}

	private void append(StringBuilder out, int depth) {
		for (int i = 0; i < depth; i++) {
			out.append("  ");
		}
		out.append(toLine()).append('\n');
		if (debugDetails != null) {
			for (int i = 0; i <= depth; i++) {
				out.append("  ");
			}
			out.append(debugDetails).append('\n');
		}
		for (ProcessLogElement child : children) {
			child.append(out, depth + 1);
		}
	}
}
