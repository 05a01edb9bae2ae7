/*
 * Downloads the file referenced by the file configuration by handing a file operation context to
 * DownloadFileOperation, wrapped in the inherited optional tasks.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionType;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.FileActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.DownloadFileOperation;

import ln.ui_visual.action.ActionContext;

import calnolio.api.dashboard.context.DashboardContext;

/**
 * Downloads the configured file.
 * <p>
 */
public class DownloadFileCommand extends AbstractFileCommand {

    public DownloadFileCommand(FileActionConfiguration fileConfiguration, DashboardContext dashboardContext) {
        super(dashboardContext, fileConfiguration);
    }

    @Override
    protected void doExecute(ActionContext context) {
        // The name of ActionType.SAVE_FILE is passed as the operation description.
        DownloadFileOperation.execute(createFileOperationContext(ActionType.SAVE_FILE.getName()));
    }
}
