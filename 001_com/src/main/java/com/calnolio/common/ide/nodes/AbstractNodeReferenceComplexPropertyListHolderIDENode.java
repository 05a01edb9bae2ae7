/*
 * Keeps a list of node-reference complex properties under one property key and keeps it in step
 * with the nodes those entries point to. On import the list is filled from the property map, and
 * on save it is written back before the subclass adds its own properties. As a listener it reacts
 * in two ways: a killed node with the matching meta info ID causes a remove-row action, and a key
 * change is applied to every entry through one change-row action. Killing this node kills every
 * held property.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.util.PropertyData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

/**
 * A base class for IDE nodes that contain complex elements which may reference different types of nodes.
 * This base class serves as a central access point to those {@link NodeReferenceComplexProperty} types.
 *
 * @param <T>
 *   the type of the referenced node
 */
public abstract class AbstractNodeReferenceComplexPropertyListHolderIDENode<T extends IDENode> extends AbstractIDENode
    implements IDENodeListener {

  /**
   * Map key that the list is saved under, and the property name given to the remove-row and
   * change-row actions.
   */
  private final String propertyKey;

  private final List<NodeReferenceComplexProperty<T>> referenceList = new ArrayList<>();

  /**
   * A kill event counts only when the killed node's meta info ID equals this value; kills of other
   * node types leave the list untouched.
   */
  private final NodeID metaInfoID;

  protected AbstractNodeReferenceComplexPropertyListHolderIDENode(
      IDEContext context, NewNodeConfigurationContainer configurator, String propertyKey, NodeID metaInfoID) {

    super(context, configurator);
    this.propertyKey = propertyKey;
    this.metaInfoID = metaInfoID;
  }

  public AbstractNodeReferenceComplexPropertyListHolderIDENode(
      ImportHandler handler, Map<String, Data> propertyMap, String propertyKey, NodeID metaInfoID) {

    super(handler, propertyMap);
    this.propertyKey = propertyKey;
    this.metaInfoID = metaInfoID;
    // Both fields are assigned before this call, so the list is filled when the node's key and
    // type are already known.
    PropertyData.loadReferenceComplexPropertyList(propertyMap, propertyKey, referenceList, handler, this);
  }

  @Override
  public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
    // If a node was killed that we reference, remove the first reference to it from our list.
    if (killContext.getNodeMetaInfoID().equals(metaInfoID)) {
      // Only the first entry that points to the killed node is removed, because of the break
      // below; a second entry pointing to the same node stays in the list.
      for (NodeReferenceComplexProperty<T> reference : referenceList) {
        if (reference.pointsToNode(killContext.getDashboardDataKey())) {
          context.getActionHandler().executeNowUndoAfterCurrentAction(context,
              new RemoveComplexListRowAction(this, propertyKey, reference));
          break;
        }
      }
    }
  }

  @Override
  public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
    // Each property decides for itself how the key change affects it, and executeIfNotEmpty
    // records no action when no entry changes.
    ChangeComplexListRowAction.modifyComplexList(this, propertyKey,
        referenceList, property -> property.nodeKeyChanged(keyChangeContext)
    ).executeIfNotEmpty(context);
  }

  /**
   * Returns the live list, not a copy, so changes made through it alter what is saved and what the
   * listener callbacks scan.
   */
  protected List<NodeReferenceComplexProperty<T>> getReferenceList() {
    return referenceList;
  }

  protected abstract void continuedFillInAdditionalProperties(Map<String, Data> propertyMap);

  @Override
  protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
    PropertyData.fillReferenceComplexPropertyList(referenceList, propertyMap, propertyKey);
    continuedFillInAdditionalProperties(propertyMap);
  }

  @Override
  protected void doKill(IDEContext context) {
    // Each property is killed, but the list itself is not cleared.
    for (NodeReferenceComplexProperty property : referenceList) {
      property.kill(context);
    }
  }
}
