/*
 * Property operation whose value is a node reached through a NodeReference. Reading resolves the
 * reference with the context's node resolver. Writing passes the new node to the reference
 * together with a listener, and the reference's result tells the base class whether a change
 * happened. create wraps a getter function in a private subclass, so simple properties need no
 * class of their own.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.sections.NodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.sections.PropertyChangeOperation;

import java.util.function.Function;

public abstract class AbstractNodeReferencePropertyChangeOperation<T extends IDENode, V extends IDENode>
    extends AbstractPropertyChangeOperation<T, V>
    implements NodeReferencePropertyChangeOperation<T, V> {

  public static <T extends IDENode, V extends IDENode> PropertyChangeOperation<T, V> create(
      String propertyName, Function<T, NodeReference<V>> nodeReferenceGetter) {
    return new FunctionNodeReferenceOperation<>(propertyName, nodeReferenceGetter);
  }

  private static final class FunctionNodeReferenceOperation<T extends IDENode, V extends IDENode>
      extends AbstractNodeReferencePropertyChangeOperation<T, V> {

    private final Function<T, NodeReference<V>> nodeReferenceFunction;

    FunctionNodeReferenceOperation(String propertyName, Function<T, NodeReference<V>> nodeReferenceFunction) {
      super(propertyName);
      this.nodeReferenceFunction = nodeReferenceFunction;
    }

    /**
     * The resolver argument is ignored, and the reference comes straight from the function.
     */
    @Override
    public NodeReference<V> getNodeReference(NodeResolver nodeResolver, T node) {
      return nodeReferenceFunction.apply(node);
    }
  }

  private final String propertyName;

  public AbstractNodeReferencePropertyChangeOperation(String propertyName) {
    this.propertyName = propertyName;
  }

  @Override
  public final String getPropertyName() {
    return propertyName;
  }

  @Override
  public final V getValue(IDEContext context, T key) {
    // The same resolver from the external access manager is used to find the reference and to
    // resolve its node.
    NodeReference<V> nodeReference = getNodeReference(context.getExternalAccessManager().getNodeResolver(), key);
    return nodeReference.getNode(context.getExternalAccessManager().getNodeResolver());
  }

  @Override
  protected boolean doSetValue(IDEContext context, T key, V value, V newValue) {
    NodeReference<V> nodeReference = getNodeReference(context.getExternalAccessManager().getNodeResolver(), key);
    // When setNewNode returns true, the base class schedules validation and fires the change
    // event.
    return nodeReference.setNewNode(newValue, context.getExternalAccessManager().getNodeResolver(), getListener(key));
  }

  protected IDENodeListener getListener(T key) {
    // By default the node itself is the listener. The assert runs only when assertions are
    // enabled; otherwise a key that is not a listener fails at the cast.
    assert key instanceof IDENodeListener;
    return (IDENodeListener) key;
  }

}
