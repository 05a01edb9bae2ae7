/*
 * Base for tasks that need a live dashboard. The final doExecute checks the execution context and
 * then hands a non-null DashboardContext to the abstract overload that subclasses implement.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.dashboard.AbstractIDEDashboardDataProvider;
import com.calnolio.common.ide.nodes.mainclasses.DashboardHandler;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public abstract class DashboardTask extends Task {

	/**
	 * Creates a new task
	 *
	 * @param processLogger the process logger to write to.
	 */
	protected DashboardTask(ProcessLogger processLogger, String taskName) {
		super(processLogger, taskName);
	}

	@Override
	protected final void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
		DataProvider dataProvider = context.getDataProvider();
		DashboardHandler dashboardHandler = context.getDashboardHandler();
		// Refuses to run in three cases: a headless handler, a data provider that is not an
		// AbstractIDEDashboardDataProvider, or a provider without a dashboard context. The message
		// says the task can only run inside a user interface.
		if (dashboardHandler == DashboardHandler.HEAD_LESS || !(dataProvider instanceof AbstractIDEDashboardDataProvider) || ((AbstractIDEDashboardDataProvider) dataProvider).getDashboardContext() == null) {
			throw new ScriptExecutionException((Data) UIText.DE("Diese Aufgabe kann nur im Rahmen einer Benutzeroberfläche ausgeführt werden!"));
		}
		DashboardContext dashboardContext = ((AbstractIDEDashboardDataProvider) dataProvider).getDashboardContext();
		assert dashboardContext != null;
		doExecute(context, dashboardContext);
	}

	/**
	 * Subclasses may rely on dashboardContext being non-null, because the check above has already
	 * passed.
	 */
	protected abstract void doExecute(IDEExecutionContext context, @NotNull DashboardContext dashboardContext);

}
