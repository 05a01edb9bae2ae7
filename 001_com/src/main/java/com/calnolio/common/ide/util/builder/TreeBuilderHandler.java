package com.calnolio.common.ide.util.builder;

import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * This is used in conjunction with the {@link IDETreeBuilder} API to create
 * long hierarchical node chains in an easily readable format.
 */
public interface TreeBuilderHandler {

    <T extends AbstractIDENode> T createNewNode(DashboardDataKey parentKey,
                                                IDENodeMetaInfo metaInfo,
                                                NewNodeConfigurationContainer configuration);

    <T extends AbstractIDENode> void createdNode(@NotNull T node);

    /**
     * Called once at the start of each toTree run, before the root node is created or reported.
     */
    void initialiseTree();

}
