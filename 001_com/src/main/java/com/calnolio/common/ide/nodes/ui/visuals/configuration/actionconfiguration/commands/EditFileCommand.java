/*
 * Opens the referenced file for editing through EditFileOperation, using a file operation context
 * built by the base class and wrapped in the inherited optional tasks.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionType;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.FileActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.EditFileOperation;

import ln.ui_visual.action.ActionContext;

import calnolio.api.dashboard.context.DashboardContext;

/**
 * Edits the configured file.
 * <p>
 */
public class EditFileCommand extends AbstractFileCommand {

    public EditFileCommand(FileActionConfiguration fileConfiguration, DashboardContext dashboardContext) {
        super(dashboardContext, fileConfiguration);
    }

    @Override
    protected void doExecute(ActionContext context) {
        // The name of ActionType.CHANGE_FILE is passed as the operation description.
        EditFileOperation.execute(createFileOperationContext(ActionType.CHANGE_FILE.getName()));
    }
}
