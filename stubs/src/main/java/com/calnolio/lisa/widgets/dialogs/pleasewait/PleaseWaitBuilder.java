package com.calnolio.lisa.widgets.dialogs.pleasewait;

import java.awt.Dimension;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.JComponent;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitBuilder}: configures a
 * task that runs in the background while the user sees a wait message.
 */
public class PleaseWaitBuilder {

	private UIContext uiContext;
	private Data<?> message;
	private Callable<?> task;
	private Dimension prefSize;
	private boolean undecorated;
	private Consumer<? super JComponent> createdObserver;
	private Consumer<? super JComponent> removedObserver;

	public PleaseWaitBuilder() {
	}

	public PleaseWaitBuilder setUiContext(UIContext uiContext) {
		this.uiContext = uiContext;
		return this;
	}

	public PleaseWaitBuilder setMessage(Data<?> message) {
		this.message = message;
		return this;
	}

	public PleaseWaitBuilder setTask(Runnable task) {
		this.task = () -> {
			task.run();
			return null;
		};
		return this;
	}

	/** Sets a task that gives a result or may fail with a checked exception (the result is not used). */
	public PleaseWaitBuilder setTask(Callable<?> task) {
		this.task = task;
		return this;
	}

	public PleaseWaitBuilder setPrefWidth(int width) {
		this.prefSize = new Dimension(width, prefSize == null ? 0 : prefSize.height);
		return this;
	}

	public PleaseWaitBuilder setPrefHeight(int height) {
		this.prefSize = new Dimension(prefSize == null ? 0 : prefSize.width, height);
		return this;
	}

	public PleaseWaitBuilder setPrefSize(int width, int height) {
		this.prefSize = new Dimension(width, height);
		return this;
	}

	/** Shows the wait message without a window frame. */
	public PleaseWaitBuilder undecorated() {
		this.undecorated = true;
		return this;
	}

	/**
	 * Instead of a dialog, hands the wait display to {@code created} (for example to lay it over a panel) and, when the
	 * task has ended, to {@code removed}.
	 */
	public PleaseWaitBuilder setPleaseWaitCreatedObserver(Consumer<? super JComponent> created, Consumer<? super JComponent> removed) {
		this.createdObserver = created;
		this.removedObserver = removed;
		return this;
	}

	/** Runs the task, showing the wait message at once; failures of the task are thrown on unchecked. */
	public void buildAndShow() {
		try {
			run(true);
		} catch (ExecutionException e) {
			throw PleaseWaitFactory.unchecked(e);
		}
	}

	/** Runs the task, showing the wait message only if it takes a while. */
	public void buildAndShowIfNecessary() throws ExecutionException {
		run(false);
	}

	private void run(boolean showAtOnce) throws ExecutionException {
		if (task == null) {
			throw new IllegalStateException("PleaseWaitBuilder: no task set");
		}
		PleaseWaitFactory.run(new PleaseWaitFactory.Options(uiContext, message, showAtOnce, null, prefSize, undecorated,
				createdObserver, removedObserver), task);
	}
}
