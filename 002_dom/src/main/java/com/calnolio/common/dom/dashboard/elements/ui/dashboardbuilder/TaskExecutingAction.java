/*
 * Wraps an action with an optional task before it and an optional task after it, all taken from a
 * TasksConfiguration. A conditional before-task can veto the action. When the action is skipped,
 * the after-task is skipped too. The static method can also be called directly, including with a
 * null event, which is then passed on to the action.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.ui.ConditionalContextEnhancer;
import com.calnolio.common.dom.dashboard.elements.ui.TasksConfiguration;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.transformers.DefaultExecutionContextEnhancer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jetbrains.annotations.Nullable;

class TaskExecutingAction extends AbstractAction {

	private final AbstractAction action;
	private final TasksConfiguration configuration;
	private final DashboardUIContext context;

	TaskExecutingAction(AbstractAction action, TasksConfiguration tasksConfiguration, DashboardUIContext context) {
		this.action = action;
		this.configuration = tasksConfiguration;
		this.context = context;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		executeWithTasks(action, configuration, context, e);
	}

	static void executeWithTasks(AbstractAction action, TasksConfiguration configuration, DashboardUIContext context, @Nullable ActionEvent e) {

		boolean doNext = true;
		// The before-task runs only when its flag is set and a task is configured; otherwise
		// doNext stays true.
		if (configuration.isExecuteTaskBeforeAction() && configuration.getTaskBeforeAction() != null) {
			final TaskableElement taskBeforeAction = configuration.getTaskBeforeAction();
			DefaultExecutionContextEnhancer enhancer = new DefaultExecutionContextEnhancer(taskBeforeAction, configuration.getTaskInputBeforeAction());
			// In conditional mode, the task's configured output decides whether to continue. For
			// example, a false condition skips both the action and the after-task. In plain mode,
			// the task runs and the action always follows.
			if (configuration.isExecuteTaskConditionalIf()) {
				ConditionalContextEnhancer contextEnhancer = new ConditionalContextEnhancer(enhancer, configuration.getTaskOutputBeforeAction());
				ScriptExecuteTaskAction.executeTask(context, taskBeforeAction, contextEnhancer);
				doNext = contextEnhancer.isConditionValid();
			} else {
				ScriptExecuteTaskAction.executeTask(context, taskBeforeAction, enhancer);
			}
		}

		if (doNext) {
			action.actionPerformed(e);
			// The after-task runs only after the action itself ran, and only when its flag is set
			// and a task is configured.
			if (configuration.isExecuteTaskAfterAction() && configuration.getTaskAfterAction() != null) {
				final TaskableElement taskAfterAction = configuration.getTaskAfterAction();
				ScriptExecuteTaskAction.executeTask(
						context,
						taskAfterAction,
						new DefaultExecutionContextEnhancer(taskAfterAction, configuration.getTaskInputAfterAction()));
			}
		}
	}

}
