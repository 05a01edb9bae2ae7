/*
 * Defines the RQL variant of the dependent statement node: it reuses DependentStatementNode and
 * only contributes its own node meta info ID plus the tabs registered for that ID. One constructor
 * creates a new node from a configuration container, the other restores one from imported
 * properties.
 */
package com.calnolio.common.ide.nodes.pipeline.provider.rql;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.pipeline.provider.DependentStatementNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.provider.RQLDependentStatementConfigTab;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

public class RQLDependentStatementNode extends DependentStatementNode {

    public RQLDependentStatementNode(IDEContext context, NewNodeConfigurationContainer configContainer) {
        super(context, configContainer);
    }

    public RQLDependentStatementNode(ImportHandler importHandler, Map<String, Data> nodeProperties) {
        super(importHandler, nodeProperties);
    }

    public static void initEditControllerProperties() {
        // The parent registration runs first; then the RQL configuration and description tabs are
        // bound to this node's ID.
        DependentStatementNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_RQL_DEPENDENT_QUERY_NODE,
                RQLDependentStatementConfigTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_RQL_DEPENDENT_QUERY_NODE;
    }
}
