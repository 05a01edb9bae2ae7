/*
 * Maps each of two legacy meta info IDs to its current counterpart by comparing the node's ID and
 * calling replaceNodeID. Properties are not touched, and this class defines no downgrade step.
 */
package com.calnolio.common.ide.io.legacy.version108;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;

import ln.modeling.node.NodeID;

/**
 * Replaces the legacy node IDs of java data provider and transformer nodes with the node IDs of the java provider and transformer nodes.
 */
public class JavaDataNodeLegacyHandler implements IDENodeLegacyHandler
{
    public static final NodeID NODE_ID_JAVA_DATA_PROVIDER_NODE = IDENodeHelper.createLegacyNodeID(306);
    public static final NodeID NODE_ID_JAVA_DATA_TRANSFORMER_NODE = IDENodeHelper.createLegacyNodeID(233);

    @Override
    public void convertToNextVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
        // Read once so both comparisons use the same ID; at most one replacement happens per call.
        final NodeID currentNodeMetaInfoID = container.getNodeMetaInfoID();
        if (currentNodeMetaInfoID.equals(NODE_ID_JAVA_DATA_PROVIDER_NODE))
        {
            container.replaceNodeID(IDENodeMetaInfo.NODE_ID_JAVA_PROVIDER_NODE);
        }
        else if (currentNodeMetaInfoID.equals(NODE_ID_JAVA_DATA_TRANSFORMER_NODE))
        {
            container.replaceNodeID(IDENodeMetaInfo.NODE_ID_JAVA_TRANSFORMER_NODE);
        }
    }
}
