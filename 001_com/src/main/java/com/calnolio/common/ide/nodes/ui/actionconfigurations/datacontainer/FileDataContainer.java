/*
 * Declares two references from an action configuration to field nodes, one for the file and one
 * for the file name, and registers an edit operation for each. Both operations read their
 * reference from the holder's node configuration and supply that configuration as listener. They
 * differ only in the property key, keyFile or keyFileName, and in the getter used.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer;

import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;

public interface FileDataContainer extends NodeConfiguration, IDENodeListener {

    /**
     * Both references may only target IDEFieldNode instances.
     */
    NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(IDEFieldNode.class);

    NodeReference<IDEFieldNode> getFileReference();

    NodeReference<IDEFieldNode> getFileNameReference();
    
    /**
     * The two registrations are independent calls, each mapping one key to one getter: keyFile to
     * getFileReference and keyFileName to getFileNameReference.
     */
    static void registerPropertyChangeOperations() {
        IDENodeEditController.ensurePropertyChangeOperation(
            new AbstractNodeReferencePropertyChangeOperation<NodeConfigurationHolder<FileDataContainer>, IDEFieldNode>("keyFile") {
                @Override
                public NodeReference<IDEFieldNode> getNodeReference(NodeResolver nodeResolver, NodeConfigurationHolder<FileDataContainer> nodeConfigurationHolder) {
                    return nodeConfigurationHolder.getNodeConfiguration().getFileReference();
                }
    
                @Override
                protected IDENodeListener getListener(NodeConfigurationHolder<FileDataContainer> nodeConfigurationHolder) {
                    return nodeConfigurationHolder.getNodeConfiguration();
                }
            }
        );

        IDENodeEditController.ensurePropertyChangeOperation(
            new AbstractNodeReferencePropertyChangeOperation<NodeConfigurationHolder<FileDataContainer>, IDEFieldNode>("keyFileName") {
                @Override
                public NodeReference<IDEFieldNode> getNodeReference(NodeResolver nodeResolver, NodeConfigurationHolder<FileDataContainer> nodeConfigurationHolder) {
                    return nodeConfigurationHolder.getNodeConfiguration().getFileNameReference();
                }
    
                @Override
                protected IDENodeListener getListener(NodeConfigurationHolder<FileDataContainer> nodeConfigurationHolder) {
                    return nodeConfigurationHolder.getNodeConfiguration();
                }
            }
        );
    }
}
