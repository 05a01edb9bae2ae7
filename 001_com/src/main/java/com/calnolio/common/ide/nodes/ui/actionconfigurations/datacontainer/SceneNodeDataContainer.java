/*
 * Declares a single reference from an action configuration to a scene node and registers its edit
 * operation under the key keyScene.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer;

import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.elements.SceneNode;

/**
 * Data container for action configurations that reference a scene.
 *
 */
public interface SceneNodeDataContainer extends NodeConfiguration, IDENodeListener {

    NodeReference<SceneNode> getScene();

    static void registerPropertyChangeOperation() {
        IDENodeEditController.ensurePropertyChangeOperation(
            new AbstractNodeReferencePropertyChangeOperation<NodeConfigurationHolder<? extends SceneNodeDataContainer>, SceneNode>("keyScene") {
                @Override
                public NodeReference<SceneNode> getNodeReference(NodeResolver nodeResolver, NodeConfigurationHolder<? extends SceneNodeDataContainer> nodeConfigurationHolder) {
                    return nodeConfigurationHolder.getNodeConfiguration().getScene();
                }

                @Override
                protected IDENodeListener getListener(NodeConfigurationHolder<? extends SceneNodeDataContainer> owner) {
                    return owner.getNodeConfiguration();
                }
            }
        );
    }
}
