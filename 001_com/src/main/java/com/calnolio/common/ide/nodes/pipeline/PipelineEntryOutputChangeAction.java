/*
 * Runs an undoable action that lets a pipeline node adapt its configuration to changed input. It
 * keeps only the node's key, so execute and undo each look the node up again in the given context.
 * execute snapshots all node properties, then calls updateConfigForChangedInput and schedules
 * validation, all under the node's lock. undo rebuilds the node from that snapshot through
 * reinitialize, using a partial import handler rooted at the project node.
 */
package com.calnolio.common.ide.nodes.pipeline;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;

import lombok.SneakyThrows;

import calnolio.api.dashboard.data.DashboardDataKey;

public class PipelineEntryOutputChangeAction extends AbstractIDEAction {
    private final DashboardDataKey dashboardDataKey;
    private final Map<String, Data> savedProperties = new HashMap<>();

    public PipelineEntryOutputChangeAction(PipelineEntryNode node) {
        this.dashboardDataKey = node.createDashboardDataKey();
        setDebugString(String.format("UPDATE OUTPUT for '%s'", node));
    }

    @Override
    public void execute(IDEContext context) {
        // Clearing first means a repeated execute takes a fresh snapshot instead of merging it
        // with an older one.
        savedProperties.clear();
        PipelineEntryNode pipelineEntryNode = (PipelineEntryNode) findIDENode(context, dashboardDataKey);
        assert pipelineEntryNode != null;
        pipelineEntryNode.obtainLock(context);
        try {
            // The snapshot is taken before the update, so undo restores the state from before the
            // input change.
            savedProperties.putAll(pipelineEntryNode.getProperties());
            pipelineEntryNode.updateConfigForChangedInput(context);
            context.getNodeManager().scheduleValidation(pipelineEntryNode);
        } finally {
            pipelineEntryNode.releaseLock();
        }
    }

    @Override
    @SneakyThrows
    public void undo(IDEContext context) {
        PipelineEntryNode pipelineEntryNode = (PipelineEntryNode) findIDENode(context, dashboardDataKey);
        assert pipelineEntryNode != null;
        pipelineEntryNode.obtainLock(context);
        // try-with-resources closes the import handler before the finally block releases the lock.
        try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode().get(),
                context.getExternalAccessManager().getNodeResolver())) {
            pipelineEntryNode.reinitialize(context, importHandler, savedProperties);
        } finally {
            pipelineEntryNode.releaseLock();
        }
    }
}
