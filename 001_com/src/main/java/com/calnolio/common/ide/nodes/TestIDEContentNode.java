/*
 * A TestIDENode that inherits all of its state, import handling and behavior, and differs only in
 * the node meta-info ID it reports.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.service.TestNodeIDENodeMetaInfoService;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

/**
 * A test node with content.
 */
public class TestIDEContentNode extends TestIDENode {

    public TestIDEContentNode(IDEContext ideContext, NewNodeConfigurationContainer newNodeConfigContainer) {
        super(ideContext, newNodeConfigContainer);
    }

    public TestIDEContentNode(ImportHandler importHandler, Map<String, Data> headerMap) {
        super(importHandler, headerMap);
    }

    /**
     * Replaces the test-node ID returned by TestIDENode, so this node carries its own meta-info ID
     * while sharing everything else.
     */
    @Override
    public NodeID getNodeMetaInfoID() {
        return TestNodeIDENodeMetaInfoService.NODE_ID_TEST_CONTENT_IDE_NODE;
    }

}
