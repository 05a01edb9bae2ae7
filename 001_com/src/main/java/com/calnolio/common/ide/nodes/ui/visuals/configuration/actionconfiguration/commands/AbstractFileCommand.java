/*
 * Base class for file commands. It keeps the typed file configuration so that subclasses can build
 * a FileOperationContext from the dashboard context, an operation description, and dashboard data
 * keys created from the configured file and file-name references.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.FileActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.FileOperationContext;

import ln.base_data.Data;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractFileCommand extends AbstractActionEventHandler {

    /**
     * The superclass keeps the configuration private and typed only as IDEActionConfiguration, so
     * the file-specific type is stored again here.
     */
    private final FileActionConfiguration fileConfiguration;

    public AbstractFileCommand(DashboardContext dashboardContext, FileActionConfiguration fileConfiguration) {
        super(dashboardContext, fileConfiguration);
        this.fileConfiguration = fileConfiguration;
    }

    /**
     * Fresh data keys are created from the references on every call, so each execution uses the
     * references as they stand at that moment.
     */
    protected FileOperationContext createFileOperationContext(@NotNull Data operationDescription) {
        return new FileOperationContext(getDashboardContext(), operationDescription, fileConfiguration.getFileReference().createDashboardDataKey(), fileConfiguration.getFileNameReference().createDashboardDataKey());
    }
}
