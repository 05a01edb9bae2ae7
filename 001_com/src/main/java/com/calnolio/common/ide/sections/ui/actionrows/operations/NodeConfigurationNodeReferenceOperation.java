package com.calnolio.common.ide.sections.ui.actionrows.operations;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.changeoperations.NodeReferenceOperation;
import com.calnolio.common.ide.nodes.ui.changeoperations.NodeReferenceReadFunction;
import com.calnolio.common.ide.nodes.ui.changeoperations.NodeReferenceWriteFunction;

/**
 * {@link NodeReferenceOperation} which takes node configuration holders instead of just the nodes.
 * The {@link NodeReferenceWriteFunction} and {@link NodeReferenceReadFunction} work on the node
 * configuration.
 * 
 * @see NodeReferenceOperation
 */
public class NodeConfigurationNodeReferenceOperation<T,V extends IDENode> extends NodeReferenceOperation<NodeConfigurationHolder<?>, T, V>
{
    public NodeConfigurationNodeReferenceOperation(String name, NodeReferenceReadFunction<T, V> readFunction, NodeReferenceWriteFunction<T, V> writeFunction)
    {
        // The accessor hands the node configuration to the read and write functions as T; the cast
        // is unchecked, so a mismatch only shows up where T is used.
        super(name, node -> (T) node.getNodeConfiguration(), readFunction, writeFunction);
    }
}
