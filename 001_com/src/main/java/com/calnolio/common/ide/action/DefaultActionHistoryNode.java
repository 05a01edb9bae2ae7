/*
 * Records one IDEAction as a leaf entry of the action history: it has no children, a fixed row
 * format and the NIL symbol, and its text is the action's debug info. The parent link, scheduling
 * index and a lazily produced stack trace are set from outside after construction.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Default class to archive an action in its required historical context.
 */
public class DefaultActionHistoryNode implements IDEAction.ActionHistoryNode {
	public DefaultActionHistoryNode(IDEContext context, IDEAction action) {
		this.context = context;
		this.action = action;
	}

	@Override
	public IDEAction.ActionHistoryNode getParent() {
		return parent;
	}

	@Override
	public void setParent(IDEAction.ActionHistoryNode parent) {
		this.parent = parent;
	}

	@Override
	public List<IDEAction.ActionHistoryNode> getChildren() {
		// A leaf by design: the list is empty and immutable, so children cannot be added through
		// it.
		return Collections.emptyList();
	}

	@Override
	public int getRowFormatID() {
		return RowFormat.FORMAT_CONTENT_BLACK.getRowFormatID();
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return Symbol.NIL;
	}

	@Override
	public String getStackTrace() {
		// The trace is produced only on request; without a supplier the result is null.
		if (stackTraceSupplier != null) {
			String stackTrace = stackTraceSupplier.get();
			int fromIndex = 0;
			int newlineIndex = 0;
			// The loop walks newline positions from the start and stops after 30 steps or when no
			// further newline is found, leaving fromIndex on the last newline reached. Example: a
			// 100-line trace stops at its 29th newline, so 29 lines are kept and "\n..." is
			// appended.
			for (int i = 0; newlineIndex >= 0 && i++ < 30; newlineIndex = stackTrace.indexOf("\n", fromIndex + 1)) fromIndex = newlineIndex; // get substring for 30 newlines
			return stackTrace.substring(0, fromIndex) + (fromIndex < stackTrace.length() - 1 ? "\n..." : "");
		}
		return null;
	}

	@Override
	public Integer getSchedulingIndex() {
		// Null until setSchedulingIndex is called.
		return this.schedulingIndex;
	}

	@Override
	public void setStackTraceSupplier(Supplier<String> stackTraceSupplier) {
		this.stackTraceSupplier = stackTraceSupplier;
	}

	@Override
	public void setSchedulingIndex(int index) {
		this.schedulingIndex = index;
	}

	@Override
	public String toString() {
		// The history entry shows the wrapped action's debug text for the stored context.
		return action.debugInfo(context);
	}

	private final IDEContext context;
	private final IDEAction action;
	private Integer schedulingIndex = null;
	private IDEAction.ActionHistoryNode parent;
	private Supplier<String> stackTraceSupplier;
}
