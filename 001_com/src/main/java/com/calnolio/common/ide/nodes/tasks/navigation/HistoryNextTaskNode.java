/*
 * Concrete history task node that moves a dashboard stage's history forwards. Stage configuration,
 * persistence, validation and task creation all come from HistoryNavigationTaskNode; this class
 * only fixes the node ID and the NEXT direction that HistoryNavigationTask reads when it runs.
 */
package com.calnolio.common.ide.nodes.tasks.navigation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.HistoryDirection;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

public class HistoryNextTaskNode extends HistoryNavigationTaskNode {
    public HistoryNextTaskNode(IDEContext context, NewNodeConfigurationContainer newNodeConfiguration) {
        super(context, newNodeConfiguration);
    }

    public HistoryNextTaskNode(ImportHandler importHandler, Map<String, Data> importProperties) {
        super(importHandler, importProperties);
    }

    /**
     * Call once before nodes of this type are edited. It first runs the static
     * initEditControllerProperties reached through HistoryNavigationTaskNode, then registers the
     * shared tab set under this node's ID.
     */
    public static void initEditControllerProperties() {
        HistoryNavigationTaskNode.initEditControllerProperties();
        registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_HISTORY_NEXT_TASK_NODE);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_HISTORY_NEXT_TASK_NODE;
    }

    @Override
    protected HistoryDirection getDirection() {
        return HistoryDirection.NEXT;
    }
}
