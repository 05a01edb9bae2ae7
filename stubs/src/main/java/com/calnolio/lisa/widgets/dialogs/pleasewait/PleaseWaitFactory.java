package com.calnolio.lisa.widgets.dialogs.pleasewait;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory}: runs a task
 * on a background thread while a "please wait" dialog (message and running progress bar) keeps the user interface
 * responsive but its window closed to input (the dialogs that the task shows can be answered). Called outside the event
 * dispatch thread, the task simply runs. The call returns when the task has ended. "IfNecessary" shows the dialog only
 * when the task takes longer than a moment. With a user abort controller that allows it, the dialog offers
 * "Abbrechen", which aborts the task through the controller.
 */
public class PleaseWaitFactory {

	/** How long a task may run before "if necessary" shows the dialog. */
	private static final long DELAY_MILLIS = 400;

	private PleaseWaitFactory() {
	}

	/** Runs the task showing the dialog at once. */
	public static void showDialog(UIContext uiContext, Data<?> message, Runnable task, UserAbortController abortController) {
		runUnchecked(new Options(uiContext, message, true, null, null, false, null, null).abortableBy(abortController), task);
	}

	/** Runs the task, showing the dialog if it takes a while. */
	public static void showIfNecessary(UIContext uiContext, Data<?> message, Runnable task) {
		runUnchecked(new Options(uiContext, message, false, null, null, false, null, null), task);
	}

	public static void showIfNecessary(UIContext uiContext, Data<?> message, Runnable task, UserAbortController abortController) {
		runUnchecked(new Options(uiContext, message, false, null, null, false, null, null).abortableBy(abortController), task);
	}

	/**
	 * Runs the task, showing the dialog if it takes a while; the finisher may close the dialog before the task ends.
	 */
	public static void showIfNecessary(UIContext uiContext, Data<?> message, Runnable task, UserAbortController abortController,
			PleaseWaitFinisher finisher) {
		runUnchecked(new Options(uiContext, message, false, finisher, null, false, null, null).abortableBy(abortController), task);
	}

	/**
	 * Runs the task, showing the dialog if it takes a while, and returns its result.
	 *
	 * @throws ExecutionException wrapping what the task threw
	 */
	public static <T> T showIfNecessary(UIContext uiContext, Data<?> message, Callable<T> task) throws ExecutionException {
		return run(new Options(uiContext, message, false, null, null, false, null, null), task);
	}

	private static void runUnchecked(Options options, Runnable task) {
		try {
			run(options, () -> {
				task.run();
				return null;
			});
		} catch (ExecutionException e) {
			throw unchecked(e);
		}
	}

	/** The cause of a failed task as an unchecked exception. */
	static RuntimeException unchecked(ExecutionException e) {
		Throwable cause = e.getCause();
		if (cause instanceof RuntimeException) {
			return (RuntimeException) cause;
		}
		if (cause instanceof Error) {
			throw (Error) cause;
		}
		return new IllegalStateException(cause);
	}

	/** What a please-wait run looks like. */
	static final class Options {
		final UIContext uiContext;
		final Data<?> message;
		final boolean showAtOnce;
		final PleaseWaitFinisher finisher;
		final Dimension prefSize;
		final boolean undecorated;
		final Consumer<? super JComponent> createdObserver;
		final Consumer<? super JComponent> removedObserver;
		UserAbortController abortController;

		Options(UIContext uiContext, Data<?> message, boolean showAtOnce, PleaseWaitFinisher finisher, Dimension prefSize,
				boolean undecorated, Consumer<? super JComponent> createdObserver, Consumer<? super JComponent> removedObserver) {
			this.uiContext = uiContext;
			this.message = message;
			this.showAtOnce = showAtOnce;
			this.finisher = finisher;
			this.prefSize = prefSize;
			this.undecorated = undecorated;
			this.createdObserver = createdObserver;
			this.removedObserver = removedObserver;
		}

		Options abortableBy(UserAbortController controller) {
			this.abortController = controller;
			return this;
		}
	}

	static <T> T run(Options options, Callable<T> task) throws ExecutionException {
		FutureTask<T> future = new FutureTask<>(task);
		if (!SwingUtilities.isEventDispatchThread()) {
			future.run();
			if (options.finisher != null) {
				options.finisher.tryFinish();
			}
			return get(future);
		}
		JComponent waitPanel = createWaitPanel(options);
		JDialog dialog = options.createdObserver == null ? createDialog(options, waitPanel) : null;
		java.awt.SecondaryLoop loop = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		Runnable close = () -> SwingUtilities.invokeLater(() -> {
			if (dialog != null) {
				dialog.setVisible(false);
				dialog.dispose();
			}
			loop.exit();
		});
		if (options.finisher != null) {
			options.finisher.addFinisher(close);
		}
		Thread worker = new Thread(() -> {
			future.run();
			close.run();
		}, "please-wait");
		worker.setDaemon(true);
		worker.start();
		if (!options.showAtOnce) {
			try {
				return future.get(DELAY_MILLIS, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				// takes a while: show the dialog
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (!future.isDone() && (options.finisher == null || !options.finisher.isFinished())) {
			Window owner = dialog == null ? null : dialog.getOwner();
			if (owner != null) {
				owner.setEnabled(false);
			}
			if (dialog != null) {
				dialog.setVisible(true);
			} else {
				options.createdObserver.accept(waitPanel);
			}
			try {
				loop.enter();
			} finally {
				if (owner != null) {
					owner.setEnabled(true);
				}
				if (dialog == null && options.removedObserver != null) {
					options.removedObserver.accept(waitPanel);
				}
			}
		}
		return get(future);
	}

	private static <T> T get(FutureTask<T> future) throws ExecutionException {
		boolean interrupted = false;
		try {
			while (true) {
				try {
					return future.get();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static JComponent createWaitPanel(Options options) {
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
		String text = SwingData.text(options.message);
		panel.add(new JLabel(text.isEmpty() ? "Bitte warten..." : text), BorderLayout.CENTER);
		JProgressBar progress = new JProgressBar();
		progress.setIndeterminate(true);
		if (options.abortController != null && options.abortController.isAbortAllowed()) {
			JPanel south = new JPanel(new BorderLayout(8, 0));
			south.add(progress, BorderLayout.CENTER);
			JButton abort = new JButton("Abbrechen");
			abort.addActionListener(e -> {
				abort.setEnabled(false);
				options.abortController.abort();
			});
			south.add(abort, BorderLayout.EAST);
			panel.add(south, BorderLayout.SOUTH);
		} else {
			panel.add(progress, BorderLayout.SOUTH);
		}
		if (options.prefSize != null) {
			Dimension pref = panel.getPreferredSize();
			panel.setPreferredSize(new Dimension(Math.max(pref.width, options.prefSize.width), Math.max(pref.height, options.prefSize.height)));
		}
		return panel;
	}

	private static JDialog createDialog(Options options, JComponent waitPanel) {
		Component owner = LNSwingUtilities.getDialogOwner(options.uiContext);
		Window window = owner == null ? null : (owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner));
		JDialog dialog = new JDialog(window, "Bitte warten", java.awt.Dialog.ModalityType.MODELESS);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setUndecorated(options.undecorated);
		dialog.setContentPane(waitPanel);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		return dialog;
	}
}
