/*
 * Registers two test node types in their own "TEST" creation group and lets the test structure
 * node be added under package nodes. The structure node accepts itself, the content node and
 * folders as children; the content node accepts itself and folders. No legacy handlers are
 * registered for any version.
 */
package com.calnolio.common.ide.nodes.service;

import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.io.legacy.DefaultIDEProjectLegacyHandler;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeCreationGroup;
import com.calnolio.common.ide.nodes.TestIDEContentNode;
import com.calnolio.common.ide.nodes.TestIDENode;
import com.calnolio.common.ide.nodes.spi.IDENodeMetaInfoBuilder;
import com.calnolio.common.ide.nodes.spi.IDENodeMetaInfoService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class TestNodeIDENodeMetaInfoService implements IDENodeMetaInfoService {
    
    /**
     * Numbers 50 and 51 are namespaced by this class's name through createNodeID.
     */
    public static final NodeID NODE_ID_TEST_IDE_NODE = createNodeID(50);
    public static final NodeID NODE_ID_TEST_CONTENT_IDE_NODE = createNodeID(51);
    
    @NotNull
    @Override
    public List<IDENodeMetaInfoBuilder> getIDENodeMetaInfoBuilders() {
        // Each call builds a new group and attaches it under the root group with addChild, instead
        // of looking up an existing group by key.
        final NodeCreationGroup nodeCreationGroup =
                new NodeCreationGroup(UIName.DE("Test"), "TEST");
        NodeCreationGroup.ROOT_GROUP.addChild(nodeCreationGroup);
        // withAllowedChildren appends, so the two calls on each builder add up. The structure node
        // ends with [test node, test content node, folder] and the content node with [test content
        // node, folder]. The structure node needs V106, the content node V105.
        return Arrays.asList(
                new IDENodeMetaInfoBuilder(NODE_ID_TEST_IDE_NODE, IDEVersion.V106,
                        TestIDENode.class, NodeClassType.NONE,
                        TestIDENode::new, TestIDENode::new, TestIDENode::initEditControllerProperties,
                        UIName.DE("Example.IDE Testnode"),
                        Symbol.BULLET_BLUE_16, RowFormat.FORMAT_CONTENT_BLUE, nodeCreationGroup)
                .withNodeLocation(NodeLocation.STRUCTURE)
                .withAllowedChildren(NODE_ID_TEST_IDE_NODE, NODE_ID_TEST_CONTENT_IDE_NODE)
                .withAllowedChildren(IDENodeMetaInfo.NODE_ID_FOLDER_NODE),
                new IDENodeMetaInfoBuilder(NODE_ID_TEST_CONTENT_IDE_NODE, IDEVersion.V105,
                        TestIDEContentNode.class, NodeClassType.NONE,
                        TestIDEContentNode::new, TestIDEContentNode::new, AbstractIDENode::noPropertyChangeInitNecessary,
                        UIName.DE("Example.IDE Testnode"),
                        Symbol.BULLET_BLUE_16, RowFormat.FORMAT_CONTENT_BLUE, nodeCreationGroup)
                .withNodeLocation(NodeLocation.CONTENT)
                .withAllowedChildren(NODE_ID_TEST_CONTENT_IDE_NODE)
                .withAllowedChildren(IDENodeMetaInfo.NODE_ID_FOLDER_NODE)
        );
    }
    
    @NotNull
    @Override
    public Map<NodeID, List<NodeID>> getExternalAddableChildren() {
        final Map<NodeID, List<NodeID>> val = new HashMap<>();
        // Keyed by the package ID constant from IDENodeMetaInfo, so the test node is attached to a
        // type defined outside this service.
        val.put(IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, Collections.singletonList(NODE_ID_TEST_IDE_NODE));
        return val;
    }
    
    /**
     * The empty body means no version gets legacy handling for these two node types.
     */
    @Override
    public void registerNodeLegacyHandlers(final IDEVersion version, final DefaultIDEProjectLegacyHandler handler) {
    
    }
    
    private static NodeID createNodeID(final int id) {
        return NodeID.valueOf(TestNodeIDENodeMetaInfoService.class.getName(), id);
    }
}
