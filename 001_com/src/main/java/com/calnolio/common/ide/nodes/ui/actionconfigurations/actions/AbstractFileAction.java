/*
 * Shared base for the download, edit and upload actions. It turns the file action configuration
 * into a FileOperationContext, and each subclass passes that context to its own operation.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.FileActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.FileOperationContext;

import ln.base_data.Data;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for all actions related to file ops, e.g. {@link DownloadFileAction}, {@link EditFileAction} and
 * {@link UploadFileAction}.
 */
public abstract class AbstractFileAction extends ConfigurableDashboardAction<FileActionConfiguration>
{
	public AbstractFileAction(FileActionConfiguration configuration, DashboardContext context)
	{
		super(configuration, context);
	}

	/**
	 * Combines the dashboard context, the given value and data keys built from the configured file
	 * and file name references. Subclasses pass an ActionType name here, for example SAVE_FILE for
	 * a download.
	 */
	protected FileOperationContext createFileOperationContext(@NotNull Data selectedNameValue)
	{
		return new FileOperationContext(getDashboardContext(), selectedNameValue,
			getActionConfiguration().getFileReference().createDashboardDataKey(),
			getActionConfiguration().getFileNameReference().createDashboardDataKey());
	}
}
