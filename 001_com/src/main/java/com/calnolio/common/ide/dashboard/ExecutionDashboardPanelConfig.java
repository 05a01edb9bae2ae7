package com.calnolio.common.ide.dashboard;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import java.util.Iterator;

import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.context.DashboardStageHandler;
import calnolio.api.dashboard.context.DashboardTaskEngine;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Config for the dashboard panel shown in an execution context.
 *
 */
public class ExecutionDashboardPanelConfig extends BasicDashboardPanelConfig {

    private final ProjectNode projectNode;
    private final IDEExecutionContext executionContext;
    
    /** Creates a new config.
     * @param projectNode the associated project root node
     * @param nodeResolver the node resolver to use
     * @param executionContext the execution context for this config
     * @param mainStageUUID the UUID of the stage to show
     */
    public ExecutionDashboardPanelConfig(ProjectNode projectNode, NodeResolver nodeResolver, IDEExecutionContext executionContext, UUID mainStageUUID) {
        super(mainStageUUID, nodeResolver);
        this.projectNode = projectNode;
        this.executionContext = executionContext;
    }

    @NotNull
    public DataProvider getDataProvider() {
        return executionContext.getDataProvider();
    }

    @Override
    @NotNull
    public DashboardTaskEngine getDashboardTaskEngine() {
        // Replaces the base no-op engine with the execution context's real engine.
        return executionContext.getTaskExecutionEngine();
    }

    public DashboardStageHandler.EditButtonController getDeviantMainStageEditButtonController() {
        return this.executionContext.getDashboardHandler().getDeviantMainStageEditButtonController();
    }

    /**
     * Returns the project root node associated with this config.
     * @return the project root node
     */
    public ProjectNode getProjectNode() {
        return projectNode;
    }

    /**
     * Returns the execution context used with this config.
     * @return the execution context 
     */
    public IDEExecutionContext getExecutionContext() {
        return executionContext;
    }

    /**
     * Returns an iterator of the contained elements of the specified type.
     * @param <T> the node type
     * @param startClass the node type
     * @return the iterator
     */
    public <T> Iterator<T> getElementIterator(Class<T> startClass) {
        // Walks the whole tree from the project node, yielding only nodes that are instances of
        // startClass.
        return new IteratorUtil.ClassFilterIterator<>(IDENode.getTreeIterator(projectNode), startClass);
    }

    /**
     * Returns the {@link DashboardElement} node referenced by the given dashboard data key.
     * @param dashboardKey the key referencing the DashboardElement
     * @return the DashboardElement referenced by the key
     */
    public DashboardElement<?> getDashboardElement(DashboardDataKey dashboardKey) {
        // Throws ClassCastException if the key resolves to a node that is not a DashboardElement.
        return (DashboardElement) executionContext.getExternalAccessManager().getNodeResolver().findNode(projectNode, dashboardKey);
    }

    /**
     * Returns {@code true} if the associated execution is running in a VM context, or {@code false} otherwise.
     * @return {@code true} if the associated execution is running in a VM context, or {@code false} otherwise
     */
    public boolean isVM() {
        return executionContext.isVM();
    }

    /**
     * Returns {@code true} if the default stage bar is to be used, or {@code false} otherwise.
     * @return {@code true} if the default stage bar is to be used, or {@code false} otherwise
     */
    public boolean isUseDefaultStageBar() {
        // The execution dialog has no default stage bar; every other execution context uses it.
        return !executionContext.isExecutionDialog();
    }
}
