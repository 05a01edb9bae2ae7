/*
 * Runtime task of OpenURLTaskNode: when executed it reads the node's configured URL as a plain
 * string and passes it, together with the dashboard context, to OpenURLOperation. Because the node
 * is held by reference, the URL is taken at execution time rather than when the task is built.
 */
package com.calnolio.common.ide.nodes.tasks.navigation;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.DashboardTask;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.OpenURLOperation;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations.OpenURLOperationContext;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class OpenURLTask extends DashboardTask {
    private final OpenURLTaskNode node;

    public OpenURLTask(ProcessLogger processLogger, OpenURLTaskNode node) {
        super(processLogger, node.getNodeName().stringValue());
        this.node = node;
    }

    @Override
    protected void doExecute(IDEExecutionContext ideExecutionContext, @NotNull DashboardContext dashboardContext) {
        // A fresh operation context is built for each execution.
        OpenURLOperation.execute(new OpenURLOperationContext(
            dashboardContext, this.node.getNodeConfiguration().getURL().stringValue()
        ));
    }
}
