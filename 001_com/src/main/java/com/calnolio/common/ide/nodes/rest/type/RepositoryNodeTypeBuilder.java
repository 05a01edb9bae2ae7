/*
 * Type builder whose type is another project node, held through a NodeReference owned by
 * ownerNode. Content value types are derived by resolving that node through the owner's project
 * resolver and choosing by the node's kind. Saving, key updates and teardown pass straight to the
 * reference. A copy points at the same target but is owned by the copy node.
 */
package com.calnolio.common.ide.nodes.rest.type;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructure;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.resources.RQLSourceCodeNode;
import com.calnolio.common.ide.nodes.rest.resources.ResourceNode;
import com.calnolio.common.ide.usermode.UserMode;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.InterfaceDefinition;
import calnolio.api.rest.contract.content.ContainerResourceContentValueType;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataStructureContentValueType;
import calnolio.api.rest.contract.content.DataTypeContentValueType;
import calnolio.api.rest.contract.content.InterfaceContentValueType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryNodeTypeBuilder extends RepositoryTypeBuilder {
  /**
   * Link to the type source node; created with the owner node, which is both the reference owner
   * and its listener.
   */
  private final NodeReference<AbstractIDENode> nodeReference;
  private final AbstractIDENode ownerNode;

  /**
   * The reference is set to initNode right away, resolved with the given resolver and registered
   * for node.
   */
  public <T extends AbstractIDENode & IDENodeListener> RepositoryNodeTypeBuilder(T node,
      AbstractIDENode initNode, NodeResolver nodeResolver) {
    this.ownerNode = node;
    nodeReference = new NodeReference<>(node);
    nodeReference.setNewNode(initNode, nodeResolver, node);
  }

  /**
   * Restores the reference from the UUID stored under propertyKey, the counterpart of
   * doFillProperties.
   */
  public <T extends AbstractIDENode & IDENodeListener> RepositoryNodeTypeBuilder(ImportHandler handler,
      T node, String propertyKey, Map<String, Data> propertyMap) {
    this.ownerNode = node;
    nodeReference = new NodeReference<>(node);
    nodeReference.initByUUID(handler, propertyMap, propertyKey, node);
  }

  public void kill(IDEContext context) {
    nodeReference.kill(context.getExternalAccessManager()
        .getNodeResolver());
  }

  public boolean pointsToNode(IDENode node) {
    return nodeReference.pointsToNode(node);
  }

  public boolean pointsToNode(DashboardDataKey reference) {
    return nodeReference.pointsToNode(reference);
  }

  public void updateNodeKey(NodeResolver nodeResolver, IDENodeKeyChangeContext iDENodeKeyChangeContext) {
    nodeReference.updateNodeKey(nodeResolver, iDENodeKeyChangeContext);
  }

  /**
   * The kinds are checked in order: user-defined data type, data structure, container resource,
   * interface. A node matching several kinds is handled by the first match, and an unresolved or
   * other source yields null. The description is null when the source has none. asTable is true
   * only for a ResourceNode flagged as a content table and is used only by the container and
   * interface cases.
   */
  @Override
  public ContentValueType createContentValueType(UserMode userMode) {
    AbstractIDENode typeSource = resolveTypeSource();
    String description =
        typeSource != null && typeSource.getDescription() != null ? typeSource.getDescription()
            .getText() : null;
    boolean asTable = typeSource instanceof ResourceNode && ((ResourceNode) typeSource).isContentTable();
    if (typeSource instanceof UserDefinedDataIDENode) {
      DataType baseDataType = ((UserDefinedDataIDENode) typeSource).getBaseDataType();
      return new DataTypeContentValueType(typeSource.getName(), baseDataType);
    }
    else if (typeSource instanceof IDEDataStructure) {
      return new DataStructureContentValueType(typeSource.getName(), description, (IDEDataStructure) typeSource);
    }
    else if (typeSource instanceof ContainerResourceDefinition) {
      return new ContainerResourceContentValueType((ContainerResourceDefinition) typeSource, typeSource.getName(),
          description, asTable);
    }
    else if (typeSource instanceof InterfaceDefinition) {
      return new InterfaceContentValueType((InterfaceDefinition) typeSource, typeSource.getName(),
          description, asTable);
    }
    return null;
  }

  @Override
  public <T extends AbstractIDENode & IDENodeListener> RepositoryTypeBuilder createCopy(T copyNode,
      NodeResolver nodeResolver) {
    // The current target is resolved now and referenced again from copyNode, so the copy has its
    // own reference.
    return new RepositoryNodeTypeBuilder(copyNode, nodeReference.getNode(nodeResolver), nodeResolver);
  }

  @Override
  @Nullable
  public AbstractIDENode getTypeSource(NodeResolver nodeResolver) {
    return nodeReference.getNode(nodeResolver);
  }

  @Override
  public boolean hasEqualSource(@NotNull Object typeSource) {
    // Only IDENode arguments can match; any other object gives false.
    return typeSource instanceof IDENode && nodeReference.pointsToNode(((IDENode) typeSource));
  }

  @Override
  public Collection<RQLSourceCodeNode> getDescendingNodes(NodeResolver nodeResolver) {
    // Gives a one-element list when the source is an RQLSourceCodeNode, otherwise an empty list.
    AbstractIDENode typeSource = nodeReference.getNode(nodeResolver);
    if (typeSource instanceof RQLSourceCodeNode) {
      return Collections.singletonList(((RQLSourceCodeNode) typeSource));
    }
    return Collections.emptyList();
  }

  @Override
  public RepositoryTypeBuilderType getType() {
    return RepositoryTypeBuilderType.NODE_BASED;
  }

  @Override
  protected void doFillProperties(String propertyKey, Map<String, Data> propertyMap) {
    // The reference writes its own entries under propertyKey; the base class has already written
    // the type tag.
    nodeReference.fillPropertiesMap(propertyKey, propertyMap);
  }

  @Nullable
  private AbstractIDENode resolveTypeSource() {
    return getTypeSource(ownerNode.getProjectNode().getNodeResolver());
  }

}
