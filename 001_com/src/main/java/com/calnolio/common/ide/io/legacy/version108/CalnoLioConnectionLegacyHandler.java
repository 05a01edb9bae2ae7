/*
 * Deletes each legacy HTTP connection node on upgrade by asking its parent container to remove it;
 * downgrade leaves the model as it is.
 */
package com.calnolio.common.ide.io.legacy.version108;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;

import ln.modeling.node.NodeID;

/**
 * Removes legacy HTTP connection nodes from the model.
 */
public class CalnoLioConnectionLegacyHandler implements IDENodeLegacyHandler
{
    public static final NodeID NODE_ID_CALNOLIO_HTTP_CONNECTION_NODE = IDENodeHelper.createLegacyNodeID(213);

    @Override
    public void convertToNextVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
        if (container.getNodeMetaInfoID().equals(NODE_ID_CALNOLIO_HTTP_CONNECTION_NODE))
        {
            // Removal is done on the parent, keyed by this node's element ID.
            container.getParentContainer().removeNode(container.getElementID());
        }
    }

    @Override
    public void convertToPreviousVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
        // Nothing needs to be done here.
    }
}
