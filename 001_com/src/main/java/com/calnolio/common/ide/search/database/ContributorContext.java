/*
 * Carries to each database contributor the IDE context, the node whose tree is indexed, an
 * optional owner node and the node search type. localeNodeUuid keeps the UUID of the node passed
 * at construction. After setCurrentRootNode points the context at another tree, isLocaleNode tells
 * whether the current node still has that starting UUID.
 */
package com.calnolio.common.ide.search.database;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContributorContext {

    private IDEContext ideContext;
    private ProjectNode currentNode;
    private IDENode owner;
    private UUID localeNodeUuid;
    private NodeSearchType nodeSearchType;

    public ContributorContext(@NotNull IDEContext ideContext, @NotNull ProjectNode currentNode, @Nullable IDENode owner, @NotNull NodeSearchType nodeSearchType) {
        this.ideContext = ideContext;
        this.currentNode = currentNode;
        this.owner = owner;
        this.localeNodeUuid = currentNode.getUUID();
        this.nodeSearchType = nodeSearchType;
    }

    public IDEContext getIDEContext() {
        return ideContext;
    }

    public ProjectNode getCurrentNode() {
        return currentNode;
    }

    public IDENode getOwner() {
        return owner;
    }

    public NodeResolver getNodeResolver() {
        return ideContext.getExternalAccessManager().getNodeResolver();
    }

    /**
     * LocalNodeContributor reads false here to index defined data types as imported ones.
     */
    public boolean isLocaleNode() {
        return localeNodeUuid.equals(currentNode.getUUID());
    }

    public NodeSearchType getNodeSearchType() {
        return nodeSearchType;
    }

    public void setCurrentRootNode(ProjectNode currentNode) {
        this.currentNode = currentNode;
    }
}
