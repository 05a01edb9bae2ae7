/*
 * Download action that builds a file operation context tagged with the SAVE_FILE action type name
 * and hands it to DownloadFileOperation.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionType;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.FileActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.DownloadFileOperation;

import java.awt.event.ActionEvent;

import calnolio.api.dashboard.context.DashboardContext;

public class DownloadFileAction extends AbstractFileAction
{
	public DownloadFileAction(FileActionConfiguration configuration, DashboardContext context)
	{
		super(configuration, context);
	}

	@Override
	protected void performAction(ActionEvent event)
	{
		// By the time this runs, the base class has already handled confirmation and the BEFORE
		// task and condition.
		DownloadFileOperation.execute(createFileOperationContext(ActionType.SAVE_FILE.getName()));
	}
}
