package com.calnolio.lisa.widgets.processlogger.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerErrorLevel;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerTask;

import ln.base_data.Data;
import ln.base_log.Logger;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerExecutionPanel}.
 * <p>
 * Runs a {@link ProcessLoggerTask} in the background and shows how it is doing: a status line, and on demand (see
 * {@link ProcessLoggerDetailsButton}) the log lines as they come. The task starts at once when the panel starts
 * automatically, otherwise with its "Starten" button; the finished log is reported under the task's log category
 * (see {@link #setProcessLoggerTask}). An abort asked for with {@link #pleaseAbort()} makes the
 * task's next log call throw {@link UserAbortedException}.
 */
public class ProcessLoggerExecutionPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Asked before the task starts, and told when it has stopped. */
	public interface Hook {
		/** @return whether the task may start now */
		boolean canStart();

		/** @param started whether the task ran */
		void stopped(boolean started);
	}

	private final UIContext uiContext;
	private final boolean autoStart;
	private final StateCommunicator stateCommunicator;
	private final Runnable finishedAction;
	private final Data<?> title;
	private final JLabel statusLabel = new JLabel();
	private final JButton startButton = new JButton("Starten");
	private final JPanel detailsPanel = new JPanel(new BorderLayout());
	private ProcessLoggerTask task;
	private String logCategory;
	private Hook hook;
	private ProcessLogView logView;
	private Consumer<Boolean> detailButtonVisibilityCallback = visible -> {
	};
	private volatile boolean running;

	public ProcessLoggerExecutionPanel(UIContext uiContext, boolean autoStart, Data<?> title) {
		this(uiContext, autoStart, null, null, title);
	}

	/**
	 * @param stateCommunicator told of the task's state, or null
	 * @param finishedAction run on the event thread when the task has ended, or null
	 */
	public ProcessLoggerExecutionPanel(UIContext uiContext, boolean autoStart, StateCommunicator stateCommunicator,
			Runnable finishedAction, Data<?> title) {
		super(new BorderLayout());
		this.uiContext = uiContext;
		this.autoStart = autoStart;
		this.stateCommunicator = stateCommunicator;
		this.finishedAction = finishedAction;
		this.title = title;
		statusLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		statusLabel.setText(titleText());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.setOpaque(false);
		top.add(statusLabel);
		top.add(startButton);
		startButton.setVisible(false);
		startButton.addActionListener(e -> start());
		add(top, BorderLayout.NORTH);
		detailsPanel.setVisible(false);
		add(detailsPanel, BorderLayout.CENTER);
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	private String titleText() {
		return title == null ? "" : title.toString();
	}

	/**
	 * Sets the task to run; it starts at once if the panel starts automatically.
	 *
	 * @param logCategory the category under which the finished log is reported
	 * @param hook asked before the start and told of the end, or null
	 */
	public void setProcessLoggerTask(ProcessLoggerTask task, String logCategory, Hook hook) {
		this.task = task;
		this.logCategory = logCategory;
		this.hook = hook;
		startButton.setVisible(!autoStart);
		if (autoStart) {
			start();
		}
	}

	public String getLogCategory() {
		return logCategory;
	}

	/** Sets what is told whether the details button is to be shown (true once there is a log to show). */
	public void setDetailButtonVisibilityCallback(Consumer<Boolean> callback) {
		this.detailButtonVisibilityCallback = callback == null ? visible -> {
		} : callback;
	}

	/** @return the log of the task, null before a task is set */
	public ProcessLogElement getProcessLogElement() {
		return task == null ? null : task.getProcessLogElement();
	}

	public boolean isDetailsVisible() {
		return detailsPanel.isVisible();
	}

	/** Shows or hides the log lines. */
	public void setDetailsVisible(boolean visible) {
		detailsPanel.setVisible(visible && logView != null);
		revalidate();
	}

	public boolean isRunning() {
		return running;
	}

	/** Runs the task in the background, if there is one, it is not running and the hook lets it start. */
	public void start() {
		if (task == null || running || (hook != null && !hook.canStart())) {
			return;
		}
		running = true;
		startButton.setEnabled(false);
		if (logView != null) {
			logView.dispose();
		}
		logView = new ProcessLogView(task.getProcessLogElement());
		detailsPanel.removeAll();
		detailsPanel.add(logView, BorderLayout.CENTER);
		statusLabel.setText(titleText() + " - läuft ...");
		statusLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_DARK_BLUE);
		detailButtonVisibilityCallback.accept(Boolean.TRUE);
		if (stateCommunicator != null) {
			stateCommunicator.stateIsRunning();
		}
		ProcessLoggerTask runningTask = task;
		Thread thread = new Thread(() -> {
			try {
				runningTask.execute();
			}
			catch (UserAbortedException e) {
				runningTask.logError(e);
			}
			catch (RuntimeException | Error e) {
				// a task that fails with an error (e.g. a class of its code that is missing) ends with errors too
				runningTask.logError(e);
			}
			finally {
				runningTask.getProcessLogElement().stopAll(System.currentTimeMillis());
				SwingUtilities.invokeLater(() -> finished(runningTask));
			}
		}, "ProcessLoggerTask " + titleText());
		thread.setDaemon(true);
		thread.start();
	}

	private void finished(ProcessLoggerTask finishedTask) {
		running = false;
		ProcessLogElement log = finishedTask.getProcessLogElement();
		ProcessLoggerErrorLevel level = log.getErrorLevel();
		if (logCategory != null) {
			Logger.info(logCategory, log.getToStringAsData());
		}
		String duration = " (" + log.getDuration() + " ms)";
		switch (level) {
			case ERROR:
				statusLabel.setText(titleText() + " - mit Fehlern beendet" + duration);
				statusLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
				setDetailsVisible(true);
				if (stateCommunicator != null) {
					stateCommunicator.stateIsError();
				}
				break;
			case ABORTED_BY_USER:
				statusLabel.setText(titleText() + " - abgebrochen" + duration);
				statusLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
				if (stateCommunicator != null) {
					stateCommunicator.stateIsAborted();
				}
				break;
			default:
				statusLabel.setText(titleText() + " - erfolgreich beendet" + duration);
				statusLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_GREEN);
				if (stateCommunicator != null) {
					stateCommunicator.stateIsOK();
				}
				break;
		}
		if (logView != null) {
			logView.refresh();
		}
		startButton.setEnabled(true);
		if (hook != null) {
			hook.stopped(true);
		}
		if (finishedAction != null) {
			finishedAction.run();
		}
	}

	/** Asks the running task to stop: its next log call throws {@link UserAbortedException}. */
	public void pleaseAbort() {
		if (task != null && running) {
			task.getProcessLogElement().requestAbort();
		}
	}
}
