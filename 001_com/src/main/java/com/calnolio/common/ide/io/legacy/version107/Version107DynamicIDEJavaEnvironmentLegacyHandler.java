/*
 * Makes the result for a node depend on the nodes passed before it, because the switch-on flag
 * lives on the instance and survives between calls. Downgrade does nothing.
 */
package com.calnolio.common.ide.io.legacy.version107;

import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.version106.Version106DynamicIDEJavaEnvironmentLegacyHandler;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;

import ln.modeling.node.NodeID;

/**
 * Applies the version 1.0.6 conversion once a legacy class node without the property "codeNodeToClassNameTranslation" is found, and to every node
 * converted after it.
 */
public class Version107DynamicIDEJavaEnvironmentLegacyHandler extends Version106DynamicIDEJavaEnvironmentLegacyHandler
{
    private static final NodeID LEGACY_CLASS_NODE_ID = IDENodeHelper.createLegacyNodeID(103);

    /**
     * Set when the trigger node is found and never reset, so every later upgrade call on this
     * instance converts.
     */
    boolean translating = false;


    @Override
    public void convertToNextVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
        // Triggers only on the legacy class node ID when getValue returns null for the property;
        // any stored value, even NIL, does not trigger.
        if (container.getNodeMetaInfoID().equals(LEGACY_CLASS_NODE_ID) && container.getValue("codeNodeToClassNameTranslation") == null)
        {
            super.convertToNextVersion(container, projectContainer);
            translating = true;
        }
        else
        {
            if (translating)
            {
                super.convertToNextVersion(container, projectContainer);
            }
        }
    }

    @Override
    public void convertToPreviousVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
    }
}
