/*
 * Points an index node at its enclosing table. If "tableNode.nodeID" is missing, it fills the
 * "tableNode" reference properties from the parent container's element ID and node type together
 * with the module UUID. Without a module UUID or a parent nothing is written, so needsConversion
 * keeps reporting true.
 */
package com.calnolio.common.ide.io.legacy.version111;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.LegacyUtil;

import ln.base_data.other.UUID;

public class IndexNodeLegacyHandler implements IDENodeLegacyHandler
{
    public static boolean needsConversion(
        IDENodePropertiesContainer container)
    {
        return container.getValue("tableNode.nodeID") == null;
    }

    @Override
    public void convertToNextVersion(
        IDENodePropertiesContainer container,
        IDEProjectContainer projectContainer)
    {
        UUID projectId = LegacyUtil.getModuleUUID(container);
        if (projectId != null)
        {
            // Checked again so that a repeated call leaves an existing reference untouched.
            if (container.getValue("tableNode.nodeID") == null)
            {
                IDENodePropertiesContainer parent = container.getParentContainer();
                if (parent != null)
                {
                    LegacyUtil.fillNodeReferencePropertiesMap(container, "tableNode",
                        parent.getElementID(), projectId, parent.getNodeMetaInfoID());
                }
            }
        }
    }
}
