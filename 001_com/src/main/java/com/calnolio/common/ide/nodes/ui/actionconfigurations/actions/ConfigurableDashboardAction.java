/*
 * Runs the fixed sequence for configurable dashboard actions. The final actionPerformed asks for
 * confirmation, runs an optional BEFORE task and checks its results against a configured
 * condition. It then calls the subclass's performAction and an optional AFTER task. Which steps
 * apply depends on whether the configuration implements ConfirmationDataContainer and
 * OptionalTaskDataContainer; if it implements neither, only performAction runs.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.IDEActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainer;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainer;
import com.calnolio.common.ide.nodes.ui.utils.TaskBeforeDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.util.IDETaskUtil;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Map;

import javax.swing.AbstractAction;

import ln.base_data.Data;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.api.dashboard.context.DashboardContext;

/**
 * Basic action implementation for configurable dashboard actions. Responsible to support tasks, confirmations, etc.
 */
abstract class ConfigurableDashboardAction<T extends IDEActionConfiguration> extends AbstractAction {

	private final T configuration;
	private final DashboardContext dashboardContext;

	protected ConfigurableDashboardAction(T actionConfiguration,
										  DashboardContext dashboardContext) {
		this.configuration = actionConfiguration;
		this.dashboardContext = dashboardContext;
	}

	/**
	 * A declined confirmation stops before any task runs. If the BEFORE condition fails, neither
	 * performAction nor the AFTER task runs. The AFTER task runs only once performAction has
	 * returned normally.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		if (!confirmExecution()) {
			return;
		}

		Map<Name, Data> beforeTaskResults = runOptionalTask(TaskTiming.BEFORE);
		if (checkBeforeCondition(beforeTaskResults)) {
			performAction(e);
			runOptionalTask(TaskTiming.AFTER);
		}
	}

	final protected T getActionConfiguration() {
		return configuration;
	}

	final protected DashboardContext getDashboardContext() {
		return dashboardContext;
	}

	/**
	 * Performs an ActionEvent if all prerequisites are handled by the ConfigurableDashboardAction super class.
	 * @param e The ActionEvent as defined by AbstractAction
	 */
	protected abstract void performAction(ActionEvent e);

	/**
	 * Returns true without asking when the configuration has no confirmation support or its type
	 * is NONE. TEXT shows a yes/no dialog with the configured text, and TASK shows one with text
	 * built from a task's results.
	 */
	private boolean confirmExecution() {
		if (configuration instanceof ConfirmationDataContainer) {
			ConfirmationDataContainer<?> confirmationDataContainer = (ConfirmationDataContainer) configuration;

			switch (confirmationDataContainer.getConfirmationType()) {
				case NONE:
					return true;
				case TEXT:
					return LNOptionPane.showYesNoDialog(dashboardContext.getDashboardTargetPanel(),
							Text.NIL,
							confirmationDataContainer.getConfirmationText());
				case TASK:
					UITextBlockGlobalBuilder uiTextBlockGlobalBuilder = UITextBlockGlobalBuilder.create();
					boolean firstLine = true;
					// The confirmation task runs with no parameters. Each result value becomes one
					// line, with a line break between values but none before the first. For
					// results a and b, the dialog shows a, a break, then b, in the map's iteration
					// order.
					for (Map.Entry<Name, Data> entry : IDETaskUtil
							.executeTask(confirmationDataContainer.getConfirmationTaskReference(), dashboardContext, Collections.emptyMap(), true)
							.entrySet()) {
						if (firstLine) {
							firstLine = false;
						} else {
							uiTextBlockGlobalBuilder.appendLine();
						}
						uiTextBlockGlobalBuilder.append(entry.getValue());
					}
					return LNOptionPane.showYesNoDialog(dashboardContext.getDashboardTargetPanel(),
							Text.NIL,
							uiTextBlockGlobalBuilder.toUITextBlock());
				default:
					throw new IllegalStateException("Unknown confirmation type " + confirmationDataContainer.getConfirmationType());
			}
		}
		return true;
	}

	/**
	 * Runs the configured task for the given timing with that timing's parameter map and returns
	 * its results. An empty map means no task ran, either because the configuration has no
	 * optional tasks or because it does not support this timing.
	 */
	private Map<Name, Data> runOptionalTask(TaskTiming toCheck) {
		if (configuration instanceof OptionalTaskDataContainer) {
			OptionalTaskDataContainer optionalTaskDataContainer = (OptionalTaskDataContainer) configuration;
			if (optionalTaskDataContainer.getSupportedTaskTimings().contains(toCheck)) {
				return IDETaskUtil.executeTask(optionalTaskDataContainer.getTask(toCheck), dashboardContext, optionalTaskDataContainer.getParameterMap(toCheck), true);
			}
		}
		return Collections.emptyMap();
	}

	@SuppressWarnings("RedundantIfStatement")
	private boolean checkBeforeCondition(Map<Name, Data> beforeTaskResults) {
		// The condition applies only when a BEFORE task is supported and its delegate enables the
		// condition. Every configured name must then be present in the BEFORE results with an
		// equal value. With condition {status=ok}, the results {status=ok, x=1} pass, while
		// {status=failed} or a missing status blocks the action.
		if (configuration instanceof OptionalTaskDataContainer &&
				((OptionalTaskDataContainer) configuration).getSupportedTaskTimings().contains(TaskTiming.BEFORE)) {
			// The BEFORE delegate must be a TaskBeforeDataContainerDelegate, because any other
			// type throws ClassCastException at this cast.
			TaskBeforeDataContainerDelegate optionalTaskDelegate = (TaskBeforeDataContainerDelegate) ((OptionalTaskDataContainer) configuration).getOptionalTaskDelegate(TaskTiming.BEFORE);
			if (optionalTaskDelegate.getConditionForMainTaskEnabled().booleanValue()) {
				for (Map.Entry<Name, Data> entry : optionalTaskDelegate.getConditionParameterMap().entrySet()) {
					if (!beforeTaskResults.containsKey(entry.getKey()) || !beforeTaskResults.get(entry.getKey()).equals(entry.getValue())) {
						return false;
					}
				}
			}
		}
		return true;
	}
}
