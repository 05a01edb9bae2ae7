/*
 * Starts a file upload for an action. The superclass builds the file operation context from the
 * dashboard context and the FileActionConfiguration, and UploadFileOperation carries it out.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionType;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.FileActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.UploadFileOperation;

import ln.ui_visual.action.ActionContext;

import calnolio.api.dashboard.context.DashboardContext;

public class UploadFileCommand extends AbstractFileCommand {
    public UploadFileCommand(FileActionConfiguration configuration, DashboardContext dashboardContext) {
        super(dashboardContext, configuration);
    }

    @Override
    protected void doExecute(ActionContext context) {
        // The context is tagged with the name of ActionType.LOAD_FILE, not with a separate upload
        // type.
        UploadFileOperation.execute(createFileOperationContext(ActionType.LOAD_FILE.getName()));
    }
}
