/*
 * Keeps an owning node's two references to field nodes, one for binary content and one for a file
 * name, and keeps them in step as the referenced nodes change. A holder node builds one container
 * in its constructor, restoring both references from its stored properties when imported, and
 * writes them back through fillPropertiesMap. The holder forwards its kill, key-change and change
 * notifications here, and these callbacks clear or rekey a reference through actions run on the
 * owning node. validate reports a missing or wrongly typed target. The two nested operations,
 * registered once when the class loads, let the edit controller reach each reference through its
 * property key.
 */
package com.calnolio.common.ide.nodes.tasks.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.IDEActionHandler;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.text.IDEMessages;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.Binary;
import ln.base_data.uri.FileURI;
import ln.base_util.Util;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class BinaryFileContainer implements IDENodeObserver {

  /**
   * Referenced targets are field nodes only; holders merge this set into their own supported
   * classes, as OpenFileExternallyTaskNode does.
   */
  public static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(IDEFieldNode.class);

  /**
   * Used as the key in the stored properties map, as the property name of the actions below and by
   * the registered operation, so renaming it stops previously stored references from loading.
   */
  public static final String BINARY_NODE_REF = "keyBinaryNode";
  /**
   * Plays the same role as BINARY_NODE_REF, but for the file-name reference.
   */
  public static final String FILE_NAME_NODE_REF = "keyFileNameNode";

  static {
    // Runs once, when the class is initialised, which happens at the latest when the first
    // container is built, so the edit controller knows both keys from then on.
    IDENodeEditController.registerPropertyChangeOperation(new BinaryNodeReferenceOperation<>(),
        new FileNameNodeReferenceOperation<>());
  }

  /**
   * The owning node; every action issued by the callbacks changes a property of this node, not of
   * the referenced field nodes.
   */
  private final AbstractIDENode node;
  private final NodeReference<IDEFieldNode> binaryNodeReference;
  private final NodeReference<IDEFieldNode> fileNameNodeReference;

  public <T extends AbstractIDENode & BinaryFileContainerHolder> BinaryFileContainer(T node) {
    // Both references are created for the owning node; the import constructor fills them in
    // afterwards from stored properties.
    binaryNodeReference = new NodeReference<>(node);
    fileNameNodeReference = new NodeReference<>(node);
    this.node = node;
  }

  public <T extends AbstractIDENode & BinaryFileContainerHolder> BinaryFileContainer(
      ImportHandler importHandler,
      Map<String, Data> properties,
      T node) {
    this(node);

    // Reads the references back under the same keys that fillPropertiesMap writes.
    binaryNodeReference.initByUUID(importHandler, properties, BINARY_NODE_REF,
        node);
    fileNameNodeReference.initByUUID(importHandler, properties, FILE_NAME_NODE_REF, node);
  }

  /**
   * Write counterpart of the import constructor; the keys must match for a saved node to reload
   * its references.
   */
  public void fillPropertiesMap(Map<String, Data> map) {
    binaryNodeReference.fillPropertiesMap(BINARY_NODE_REF, map);
    fileNameNodeReference.fillPropertiesMap(FILE_NAME_NODE_REF, map);
  }

  /**
   * Key used at run time to read the binary field's value from a data provider, as
   * OpenFileExternallyTaskNode does.
   */
  public DashboardDataKey createBinaryNodeKey() {
    return binaryNodeReference.createDashboardDataKey();
  }

  public IDEFieldNode getBinaryNode(NodeResolver nodeResolver) {
    return binaryNodeReference.getNode(nodeResolver);
  }

  public DashboardDataKey createFileNameNodeKey() {
    return fileNameNodeReference.createDashboardDataKey();
  }

  public IDEFieldNode getFileNameNode(NodeResolver nodeResolver) {
    return fileNameNodeReference.getNode(nodeResolver);
  }

  @Override
  public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {

    // Each reference is checked on its own, so a field node that fills both roles sets both
    // properties to null.
    if (binaryNodeReference.pointsToNode(killContext.getDashboardDataKey())) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this.node,
          BINARY_NODE_REF, null));
    }

    if (fileNameNodeReference.pointsToNode(killContext.getDashboardDataKey())) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this.node,
          FILE_NAME_NODE_REF, null));
    }
  }

  @Override
  public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
    // Matched against the old key because the reference still holds the key from before the
    // change.
    if (binaryNodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context,
          new NodeKeyUpdateAction(this.node, BINARY_NODE_REF, keyChangeContext));
    }

    if (fileNameNodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context,
          new NodeKeyUpdateAction(this.node, FILE_NAME_NODE_REF, keyChangeContext));
    }
  }

  @Override
  public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {

    final NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
    final IDEActionHandler actionHandler = context.getActionHandler();

    // The casts below hold because both references are typed to IDEFieldNode. A referenced field
    // whose base type changes away from Binary, or from FileURI for the name, loses its reference;
    // any other change keeps it.
    if (binaryNodeReference.pointsToNode(node)) {
      IDEFieldNode fieldNode = (IDEFieldNode) node;
      if (!Util
          .equals(fieldNode.getDataTypeBuilder().getUserDefinedDataType(nodeResolver).getBaseDataType(), Binary.TYPE)) {
        actionHandler.executeNowUndoAfterCurrentAction(context,
            new PropertyChangeAction(context, this.node, BINARY_NODE_REF, null));
      }
    }

    if (fileNameNodeReference.pointsToNode(node)) {
      IDEFieldNode fieldNode = (IDEFieldNode) node;
      if (!Util
          .equals(fieldNode.getDataTypeBuilder().getUserDefinedDataType(nodeResolver).getBaseDataType(), FileURI.TYPE)) {
        actionHandler.executeNowUndoAfterCurrentAction(context,
            new PropertyChangeAction(context, this.node, FILE_NAME_NODE_REF, null));
      }
    }
  }

  public void validate(ValidationResult validationResult, NodeResolver nodeResolver) {

    IDEFieldNode binary = binaryNodeReference.getNode(nodeResolver);
    // The two checks are independent, so a node with neither reference set gets two errors.
    if (binary == null || !Binary.TYPE.equals(binary.getUserDefinedDataType(nodeResolver).getBaseDataType())) {
      validationResult.error(IDEMessages.messageFieldWithDataType((DataType) Binary.TYPE));
    }

    IDEFieldNode fileName = fileNameNodeReference.getNode(nodeResolver);
    if (fileName == null || !FileURI.TYPE.equals(fileName.getUserDefinedDataType(nodeResolver).getBaseDataType())) {
      validationResult.error(IDEMessages.messageFieldWithDataType((DataType) FileURI.TYPE));
    }
  }

  /**
   * Lets the edit controller reach the binary reference of any holder under BINARY_NODE_REF.
   */
  private static class BinaryNodeReferenceOperation<T extends BinaryFileContainerHolder>
      extends AbstractNodeReferencePropertyChangeOperation<T, IDEFieldNode> {

    public BinaryNodeReferenceOperation() {
      super(BINARY_NODE_REF);
    }

    @Override
    public NodeReference<IDEFieldNode> getNodeReference(NodeResolver nodeResolver, T node) {
      return node.getBinaryFileContainer().binaryNodeReference;
    }
  }

  /**
   * Does the same as BinaryNodeReferenceOperation, but for the file-name reference under
   * FILE_NAME_NODE_REF.
   */
  private static class FileNameNodeReferenceOperation<T extends BinaryFileContainerHolder>
      extends AbstractNodeReferencePropertyChangeOperation<T, IDEFieldNode> {

    public FileNameNodeReferenceOperation() {
      super(FILE_NAME_NODE_REF);
    }

    @Override
    public NodeReference<IDEFieldNode> getNodeReference(NodeResolver nodeResolver, T node) {
      return node.getBinaryFileContainer().fileNameNodeReference;
    }

  }
}
