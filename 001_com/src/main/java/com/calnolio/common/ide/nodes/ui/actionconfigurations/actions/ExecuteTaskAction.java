/*
 * Runs the configured MAIN task with its MAIN parameter map. On the Swing event thread, while the
 * target panel shows no please-wait, the task runs behind an undecorated please-wait dialog and a
 * task-engine lock is held meanwhile. In every other case the task runs directly on the calling
 * thread.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.ExecuteTaskActionConfiguration;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.util.IDETaskUtil;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitBuilder;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.context.DashboardContext;

public class ExecuteTaskAction extends ConfigurableDashboardAction<ExecuteTaskActionConfiguration> {

	public ExecuteTaskAction(ExecuteTaskActionConfiguration configuration, DashboardContext context) {
		super(configuration, context);
	}

	@Override
	protected void performAction(ActionEvent e) {
		// When called off the event thread, or when the panel already shows a please-wait, the
		// else branch runs the same task without a dialog or lock.
		if (SwingUtilities.isEventDispatchThread() && !getDashboardContext().getDashboardTargetPanel().isPleaseWait()) {
			Runnable runnable = () -> IDETaskUtil.executeTask(getActionConfiguration().getTask(TaskTiming.MAIN), getDashboardContext(), getActionConfiguration().getParameterMap(TaskTiming.MAIN), true);

			// parkLock returns a token that must be given back to unparkLock. The finally block
			// does this even when the dialog or the task fails.
			int taskLock = getDashboardContext().getDashboardTaskEngine().parkLock();
			try {
				new PleaseWaitBuilder()
						.setUiContext(getDashboardContext().getUIContext())
						.setMessage(UIText.DE("Daten werden aktualisiert..."))
						.setTask(runnable)
						.setPleaseWaitCreatedObserver(
								property -> getDashboardContext().getDashboardTargetPanel().addPleaseWait(property),
								property -> getDashboardContext().getDashboardTargetPanel().removePleaseWait(property))
						.undecorated()
						.buildAndShowIfNecessary();
			} catch (ExecutionException exception) {
				// A task failure arrives as ExecutionException and is rethrown unchecked, because
				// performAction declares no checked exceptions.
				throw new IllegalStateException(exception);
			} finally {
				getDashboardContext().getDashboardTaskEngine().unparkLock(taskLock);
			}
		} else {
			IDETaskUtil.executeTask(getActionConfiguration().getTask(TaskTiming.MAIN), getDashboardContext(), getActionConfiguration().getParameterMap(TaskTiming.MAIN), true);
		}
	}
}
