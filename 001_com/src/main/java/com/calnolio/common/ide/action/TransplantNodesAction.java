/*
 * Recreates serialized node trees from non-local clipboard content below a target node, as one
 * undoable compound action. The constructor walks each tree depth-first and queues one
 * CreateNodeAction per node, deriving each node's key from its parent's key, so parents are queued
 * before their children. Node creators reach the import handler through a supplier because the
 * handler exists only while execute runs; it is built for the project root node and told
 * importFinished at the end. Node validation is paused around both execute and undo.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDENodeClipboardContent;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultImportHandler;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

/**
 * TransplantNodesAction pastes the serialized node trees of a non-local clipboard content as children of a given node.
 */
public class TransplantNodesAction extends CompoundAction
{
  /**
   * Non-null only inside execute; PasteNodeCreator reads it through getImportHandler, so a creator
   * used outside execute gets null.
   */
  private ImportHandler importHandler;

  public TransplantNodesAction(IDEContext ctx, IDENodeClipboardContent clipboardContent,
      AbstractIDENode asChildOf)
  {
    // Content that carries local meta info is rejected, because nodes here are rebuilt only from
    // their serialized properties.
    if (clipboardContent.getLocalMetaInfo() != null)
    {
      throw new IllegalArgumentException("ClipboardContent must not be local!");
    }
    for (IDESerializedTree tree : clipboardContent.getSerializedTrees())
    {
      // Each tree root is placed directly below asChildOf, addressed by that node's key rather
      // than the node object, since creation happens later in execute.
      pasteSubtree(ctx, tree.getRootID(), tree.getSerializedProperties(), asChildOf
          .createDashboardDataKey());
    }
  }

  @Override
  public void execute(IDEContext ctx)
  {
    try
    {
      ctx.getNodeManager().pauseValidation();
      // The panel's root node is cast to ProjectNode, and the handler must exist before
      // super.execute so the creators' supplier can return it.
      importHandler = new ProjectImportHandler(
          (ProjectNode) ctx.getIDEPanel().propRootNode().get(), ctx);
      super.execute(ctx);
    }
    finally
    {
      // Validation resumes before importFinished, and the handler is then cleared so no creator
      // keeps seeing it after execute.
      ctx.getNodeManager().resumeValidation();
      importHandler.importFinished();
      importHandler = null;
    }
  }

  @Override
  public void undo(IDEContext ctx)
  {
    try
    {
      ctx.getNodeManager().pauseValidation();
      super.undo(ctx);
    }
    finally
    {
      ctx.getNodeManager().resumeValidation();
    }
  }

  /**
   * Queues the create action for one node, computes the key that node will have, then recurses
   * over the UUIDs in its childrenList property with that key as the parent; every child UUID
   * needs its own entry in serializedProperties.
   */
  private void pasteSubtree(IDEContext ctx, UUID rootID,
      Map<UUID, Map<String, Data>> serializedProperties, DashboardDataKey asChildOf)
  {
    Map<String, Data> rootProperties = serializedProperties.get(rootID);
    CreateNodeAction.NodeCreator creator = new PasteNodeCreator(this::getImportHandler, rootProperties, asChildOf);
    addAction(new CreateNodeAction(asChildOf, creator, false, false));
    // Computed before the node exists, because the children queued below need it as their parent
    // key.
    DashboardDataKey newPasteNodeKey = creator.createNodeKey(ctx, asChildOf);
    Iterator<?> childIterator = ((ReadableDataList) rootProperties.get("childrenList")).iterator();
    while (childIterator.hasNext())
    {
      pasteSubtree(ctx, (UUID) childIterator.next(), serializedProperties, newPasteNodeKey);
    }
  }

  private ImportHandler getImportHandler()
  {
    return importHandler;
  }

  private static class ProjectImportHandler extends DefaultImportHandler
  {
    private final ProjectNode projectNode;
    private final IDEContext ctx;

    ProjectImportHandler(final ProjectNode projectNode, final IDEContext ctx)
    {
      this.projectNode = projectNode;
      this.ctx = ctx;
    }

    /**
     * Resolves the referred key under the project node and hands the found node to every waiting
     * setter; if the lookup returns null, each setter is told nodeNotFound instead.
     */
    @Override
    protected void handleRemainingReferenceSetter(final DashboardDataKey referredNodeKey,
        final Set<ImportHandler.ReferenceSetter> referenceSetters)
    {
      // resolve the referred node within the project
      IDENode referredNode = ctx.getExternalAccessManager().getNodeResolver()
          .findNode(projectNode, referredNodeKey);
      if (referredNode != null)
      {
        referenceSetters.forEach(s -> s.setReference(referredNode));
      }
      else
      {
        referenceSetters.forEach(s -> s.nodeNotFound(ctx));
      }
    }
  }

  private static class PasteNodeCreator implements CreateNodeAction.NodeCreator
  {
    private final Supplier<ImportHandler> importHandlerSupplier;
    private final Map<String, Data> nodeProperties;
    private final DashboardDataKey sourceKey;
    private final IDENodeMetaInfo metaInfo;

    private PasteNodeCreator(Supplier<ImportHandler> importHandlerSupplier,
        Map<String, Data> nodeProperties, DashboardDataKey sourceKey)
    {
      this.importHandlerSupplier = importHandlerSupplier;
      this.nodeProperties = nodeProperties;
      this.sourceKey = sourceKey;
      // The node type is looked up once from the metaInfoID property and is reused by
      // createNewNode and createNodeKey.
      metaInfo = IDENodeMetaInfo
          .getNodeMetaInfo(IDENodeHelper.initByPropertiesMap(nodeProperties, "metaInfoID"));

    }

    @Override
    public AbstractIDENode createNewNode(IDEContext ctx)
    {
      AbstractIDENode result = metaInfo.createNewNode(importHandlerSupplier.get(),
          nodeProperties);
      // The flag stays set until the finalizer queued in finalizeCreation clears it after
      // doNodePasted.
      result.pasteInProgress(true);
      return result;
    }

    @Override
    public void finalizeCreation(IDEContext ctx, AbstractIDENode node)
    {
      // Deferred to the import handler rather than run at creation, so doNodePasted and clearing
      // the paste flag happen when the handler processes its finalizers; sourceKey here is the
      // parent key passed from pasteSubtree.
      importHandlerSupplier.get().addFinalizer(() ->
      {
        node.doNodePasted(null, ctx, PasteContext.createContextForCopy(ctx, sourceKey));
        node.pasteInProgress(false);
      });
    }

    @Override
    public UUID getNodeID(IDEContext ctx)
    {
      return (UUID) nodeProperties.get("elementID");
    }

    @Override
    public Text getDebugNodeName()
    {
      return (Text) Text.TYPE.convert(nodeProperties.get("name"));
    }

    @Override
    public DashboardDataKey createNodeKey(IDEContext ctx, DashboardDataKey keyOfParent)
    {
      UUID nodeID = getNodeID(ctx);
      // A module node is its own module, so both key parts are its ID; any other node takes the
      // module UUID from its parent's key, e.g. ID B under a parent key with module M gives key
      // (M, B).
      if (metaInfo.getNodeID().equals(IDENodeMetaInfo.NODE_ID_MODULE_NODE))
        return new SingleDimensionDashboardDataKey(nodeID, nodeID);
      return new SingleDimensionDashboardDataKey(keyOfParent.getModuleUUID(), nodeID);
    }
  }
}
