/*
 * A dependent statement node for MDX queries. It keeps all of the behaviour of
 * DependentStatementNode and changes only the node ID it reports and the editor tabs it registers
 * under that ID, which are the MDX dependent statement configuration tab and the description tab.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.provider.MDXDependentStatementConfigTab;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

public class MDXDependentStatementNode extends DependentStatementNode{
    public MDXDependentStatementNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
        super(context, configurationContainer);
    }

    public MDXDependentStatementNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
    }

    /**
     * The base class registration runs first, and then this node's own ID gets its tab list, so
     * both registrations are in place once the call returns.
     */
    public static void initEditControllerProperties() {
        DependentStatementNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_MDX_DEPENDENT_QUERY_NODE, MDXDependentStatementConfigTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_MDX_DEPENDENT_QUERY_NODE;
    }
}
