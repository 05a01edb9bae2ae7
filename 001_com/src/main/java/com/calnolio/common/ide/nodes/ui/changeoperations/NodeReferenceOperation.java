/*
 * Generic property operation for a node-valued reference held in some container of the edited
 * node. nodeGetter picks that container from the node. readFunction yields its NodeReference,
 * which getValue resolves through the context's node resolver, and writeFunction stores a new
 * target into it.
 */
package com.calnolio.common.ide.nodes.ui.changeoperations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;

import java.util.function.Function;

public class NodeReferenceOperation<O extends IDENode, T, V extends IDENode> extends AbstractPropertyChangeOperation<O, V> {

    private final String propertyName;
    private final Function<O, T> nodeGetter;
    private final NodeReferenceWriteFunction<T, V> writeFunction;
    private final NodeReferenceReadFunction<T, V> readFunction;

    public NodeReferenceOperation(String propertyName, Function<O, T> nodeGetter, NodeReferenceReadFunction<T, V> readFunction, NodeReferenceWriteFunction<T, V> writeFunction) {
        this.propertyName = propertyName;
        this.nodeGetter = nodeGetter;
        this.writeFunction = writeFunction;
        this.readFunction = readFunction;
    }

    @Override
    public String getPropertyName() {
        return this.propertyName;
    }

    @Override
    protected boolean doSetValue(IDEContext context, O node, V oldValue, V newValue) {
        this.writeFunction.write(this.nodeGetter.apply(node), context, newValue);
        // Change check that handles null: going from null to a node counts as a change, and so
        // does going from a node to anything not equal to it, null included. Going from null to
        // null is not a change.
        return (oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue));
    }

    @Override
    public V getValue(IDEContext context, O node) {
        return this.readFunction.read(this.nodeGetter.apply(node)).getNode(context.getExternalAccessManager().getNodeResolver());
    }
}
