/*
 * Helper that an RQL node delegates to for two tasks: finding the source code nodes beneath it and
 * keeping its list of Java class references. The reference list is loaded by initBy, written back
 * by fillPropertyMap and kept current by the observer callbacks, which remove references to killed
 * nodes and update renamed keys through undoable actions. The nested change operation, registered
 * once when the class loads, works on the list as the "propertyJavaClassList" property and
 * schedules validation of the Java class nodes that were added or removed.
 */
package com.calnolio.common.ide.nodes.rest.util;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.GenericJavaClassNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.rest.resources.RQLSourceCodeNode;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceFolder;
import com.calnolio.common.ide.nodes.rest.schema.ResourceWrapper;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.validation.NodeManager;
import com.calnolio.lisa.util.CollectionUtil;

import java.beans.PropertyChangeEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles decendingNodes and references to java classes.
 */
public class RQLDescendingNodesDelegate implements IDENodeObserver {
  private final AbstractIDENode node;
  /**
   * References that initBy loads from the "propertyJavaClassList" entries; fillPropertyMap writes
   * them back under the same key.
   */
  private final List<NodeReferenceComplexProperty<GenericJavaClassNode>> javaClassProperties = new ArrayList<>();

  static {
    // Registered once per class load so that edits to "propertyJavaClassList" go through
    // JavaClassListChangeOperation.
    IDENodeEditController.registerPropertyChangeOperation( new JavaClassListChangeOperation() );
  }

  /**
   * The bound makes node both an AbstractIDENode and an IDENodeListener, which the cast in initBy
   * relies on.
   */
  public <T extends AbstractIDENode & IDENodeListener> RQLDescendingNodesDelegate( T node ) {
    this.node = node;
  }

  public void initBy( ImportHandler importHandler, Map<String, Data> initMap ) {
    ReadableDataList classList = AbstractIDENode.loadProperty( ReadableDataList.TYPE, initMap, "propertyJavaClassList" );
    Iterator<?> classIterator = classList.iterator();
    while ( classIterator.hasNext() ) {
      ReadableDataMap javaClass = (ReadableDataMap) classIterator.next();
      javaClassProperties.add( new NodeReferenceComplexProperty<>( importHandler, (AbstractIDENode & IDENodeListener) node, javaClass ) );
    }
  }

  @Override
  public void nodeKilled( IDEContext context, IDENodeKillContext killContext ) {
    // Loops over a copy so that the iteration stays valid if the executed removal action changes
    // javaClassProperties.
    for ( NodeReferenceComplexProperty<GenericJavaClassNode> javaClassProperty : new ArrayList<>( javaClassProperties ) ) {
      // Only references that point to the killed node's key are removed; each removal is a
      // separate undoable action.
      if ( javaClassProperty.pointsToNode( killContext.getDashboardDataKey() ) ) {
        RemoveComplexListRowAction removeClassAction = new RemoveComplexListRowAction( node, "propertyJavaClassList", javaClassProperty );
        context.getActionHandler().executeNowUndoAfterCurrentAction( context, removeClassAction, true );
      }
    }
  }

  @Override
  public void nodeKeyChanged( IDEContext context, IDENodeKeyChangeContext keyChangeContext ) {
    // Lets each reference update itself for the changed key and runs the resulting list change
    // only when something changed.
    ChangeComplexListRowAction.modifyComplexList( node, "propertyJavaClassList", javaClassProperties, property -> property.nodeKeyChanged( keyChangeContext ) )
      .executeIfNotEmpty( context );
  }

  @Override
  public void nodeChanged( IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent propertyChange ) {

  }

  /**
   * Walks breadth-first through the children, descending into namespace folders and keeping source
   * code nodes; other node types are dropped. The set removes duplicates. Java class references
   * are added after the walk.
   */
  public Collection<RQLSourceCodeNode> getDescendingNodes( NodeResolver nodeResolver ) {
    Set<RQLSourceCodeNode> result = new HashSet<>();
    Deque<IDENode> list = new ArrayDeque<>();
    CollectionUtil.addAllToCollection( list, node.getChildrenIterator() );
    while ( !list.isEmpty() ) {
      IDENode currentNode = list.removeFirst();
      if ( currentNode instanceof ResourceWrapper ) {
        // Unwraps first, so that a wrapper around a folder or a source code node is handled like
        // the node itself.
        currentNode = ( (ResourceWrapper) currentNode ).getOriginal( nodeResolver );
      }
      if ( currentNode instanceof RQLNamespaceFolder ) {
        CollectionUtil.addAllToCollection( list, currentNode.getChildrenIterator() );
      } else if ( currentNode instanceof RQLSourceCodeNode ) {
        result.add( (RQLSourceCodeNode) currentNode );
      }
    }

    //add all source code nodes from local java classes
    for ( NodeReferenceComplexProperty<GenericJavaClassNode> propertyMap : javaClassProperties ) {
      // The cast requires every referenced Java class node to resolve to an RQLSourceCodeNode.
      result.add( (RQLSourceCodeNode) propertyMap.getNode( nodeResolver ) );
    }

    return result;
  }

  public void fillPropertyMap( Map<String, Data> map ) {
    map.put( "propertyJavaClassList", ReadableDataList.valueOf( IList.ofAll( JdkCollectionBridge.asYdkObjectIterable( javaClassProperties ).map( NodeReferenceComplexProperty::getPersistentRepresentation ) ) ) );
  }

  public void kill( IDEContext context ) {
    javaClassProperties.forEach( property -> property.kill( context ) );
  }

  /**
   * Returns the internal list itself, so changes made by the caller affect this delegate.
   */
  public List<NodeReferenceComplexProperty<GenericJavaClassNode>> getJavaClassNodes() {
    return javaClassProperties;
  }

  /**
   * Reads and replaces the Java class list through RQLSourceCodeNode.getJavaClassNodes and
   * collects the affected class nodes for validation while the list changes.
   */
  private static class JavaClassListChangeOperation extends AbstractListPropertyChangeOperation<RQLSourceCodeNode, NodeReferenceComplexProperty<GenericJavaClassNode>> {
    @Override
    public String getPropertyName() {
      return "propertyJavaClassList";
    }

    @Override
    protected List<NodeReferenceComplexProperty<GenericJavaClassNode>> getList( IDEContext context, RQLSourceCodeNode node ) {
      return node.getJavaClassNodes();
    }

    @Override
    protected @Nullable ListChangeContext<RQLSourceCodeNode, NodeReferenceComplexProperty<GenericJavaClassNode>> createListChangeContext( IDEContext context, RQLSourceCodeNode node ) {
      return new JavaClassListChangeContext();
    }

    private static class JavaClassListChangeContext implements ListChangeContext<RQLSourceCodeNode, NodeReferenceComplexProperty<GenericJavaClassNode>> {
      @Override
      public void killingElement( IDEContext context, RQLSourceCodeNode node, NodeReferenceComplexProperty<GenericJavaClassNode> oldElement ) {
        nodesToValidate.add( oldElement.getNode( context.getExternalAccessManager().getNodeResolver() ) );
      }

      @Override
      public void settingNewList( IDEContext context, RQLSourceCodeNode node, List<NodeReferenceComplexProperty<GenericJavaClassNode>> newList ) {
        // Elements in the new list that are not in the node's current list are the added
        // references; removeAll compares them using the elements' equals.
        List<NodeReferenceComplexProperty<GenericJavaClassNode>> resetNodes = new ArrayList<>( newList );
        resetNodes.removeAll( node.getJavaClassNodes() );
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        nodesToValidate.addAll( resetNodes.stream().map( e -> e.getNode( nodeResolver ) ).collect( Collectors.toList() ) );
      }

      /**
       * Filled by killingElement and settingNewList during one change and read by done.
       */
      private final List<GenericJavaClassNode> nodesToValidate = new ArrayList<>();

      @Override
      public void done( IDEContext context, RQLSourceCodeNode node ) {
        // schedule all collected nodes for validation
        NodeManager nodeManager = context.getNodeManager();
        // Skips references whose node resolved to null.
        nodesToValidate.stream().filter( nodeToValidate -> nodeToValidate != null ).forEach( nodeManager::scheduleValidation );
      }
    }
  }
}
