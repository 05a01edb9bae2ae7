/*
 * Resolves import references still pending after a partial import by looking each remaining key up
 * in the given project through the NodeResolver, and falls back to the superclass handling only
 * when no node is found there.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import java.util.Set;

import calnolio.api.dashboard.data.DashboardDataKey;

public class PartialImportHandler extends DefaultImportHandler {

    private final ProjectNode projectNode;
    private final NodeResolver resolver;

    public PartialImportHandler(ProjectNode projectNode, NodeResolver resolver) {
        this.projectNode = projectNode;
        this.resolver = resolver;
    }

    @Override
    protected void handleRemainingReferenceSetter(DashboardDataKey nodeKey,
            Set<ImportHandler.ReferenceSetter> referenceSetters)
    {
        IDENode node = resolver.findNode(projectNode, nodeKey);
        if (node == null) {
            // No node exists for this key in the target project, so the default handling applies.
            super.handleRemainingReferenceSetter(nodeKey, referenceSetters);
        }
        else {
            // Every setter waiting on this key receives the same found node.
            referenceSetters.forEach(referenceSetter -> referenceSetter.setReference(node));
        }
    }
}
