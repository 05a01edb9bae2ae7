/*
 * Defines a transformer node used to branch a pipeline. Its runtime transformer is an
 * EmptyIDEDataRowTransformer and its output type equals its input. A
 * ConditionalExecutionConfiguration delegate holds the condition. The node forwards kill,
 * key-change and node-change notifications to this delegate, has it validate and save itself, and
 * exposes its row builder and supported node classes. When activated, the node adds active
 * successors found from its children to its own successors. It also triggers output updates when
 * structure children are removed or reordered and when its configuration is updated.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.PipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.PipelineEntryOutputChangeAction;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.ConditionalExecutionConfiguration;
import com.calnolio.common.ide.nodes.tasks.ConditionalExecutionConfigurationHolder;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.ConditionalExecutionRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This transformer node allows the conditional branching of a plan. Branching can only be achieved if the node has
 * structural pipeline nodes as children.
 */
public class TransformerBranchNode extends AbstractTransformerNode implements ConditionalExecutionConfigurationHolder,
                                                                              RowBuilderConfigIDENode
{
   /**
    * Condition delegate, created per constructor: a fresh one for new nodes, or one read from the
    * property map on import.
    */
   private final ConditionalExecutionConfiguration conditionalExecution;

   public TransformerBranchNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer)
   {
      super(context, newNodeConfigurationContainer, OutputType.FIXED_EQUALS_INPUT);
      this.conditionalExecution = new ConditionalExecutionConfiguration(this);
   }

   public TransformerBranchNode(ImportHandler importHandler, Map<String, Data> propertyMap)
   {
      super(importHandler, propertyMap);

      // Reads the entries that fillInAdditionalProperties writes through fillPropertyMap.
      this.conditionalExecution =
            new ConditionalExecutionConfiguration(this, importHandler, propertyMap);
   }

   public static void initEditControllerProperties()
   {
      AbstractTransformerNode.initEditControllerProperties();

      // Tabs shown for this node, in this order.
      IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_TRANSFORMER_BRANCH_NODE,
                                                 DefaultRowBuilderTab.TAB_META_INFO,
                                                 InputEqualsOutputTab.TAB_META_INFO,
                                                 IDEDescriptionTab.TAB_META_INFO);
   }

   @Override
   public NodeID getNodeMetaInfoID()
   {
      return IDENodeMetaInfo.NODE_ID_TRANSFORMER_BRANCH_NODE;
   }

   @Override
   public @NotNull NodeClassType getNodeClassType()
   {
      return NodeClassType.TRANSFORMER;
   }

   @Override
   public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger,
                                                         ClassLoader classLoader) throws
                                                                                  ScriptExecutionException
   {
      // Returns an EmptyIDEDataRowTransformer bound to ProcessLogger.EMPTY rather than the
      // supplied logger; the class loader is not used.
      return new EmptyIDEDataRowTransformer(ProcessLogger.EMPTY);
   }

   @Override
   public Collection<PipelineEntryNode> getDirectActiveSuccessors()
   {
      // Child successors only count while the node is activated; a deactivated branch reports just
      // what the superclass reports.
      if(isActivated())
      {
         List<PipelineEntryNode> resultList = new ArrayList<>();
         resultList.addAll(super.getDirectActiveSuccessors());

         if(!this.getProjectChildren().isEmpty())
         {
            // Gathers active successors starting from this node, with 0 as the second argument,
            // and appends them after the superclass's successors.
            resultList.addAll(getActiveSuccessorsRecursively(this, 0));
         }

         return resultList;
      }
      return super.getDirectActiveSuccessors();
   }

   @Override
   public ConditionalExecutionConfiguration getConditionalExecutionConfiguration(@NotNull NodeResolver nodeResolver)
   {
      // The resolver argument is not used; the same delegate is returned on every call.
      return this.conditionalExecution;
   }

   @Override
   public void nodeKilled(IDEContext context, IDENodeKillContext killContext)
   {
      // Notifications reach the superclass first and then the condition delegate; the same order
      // holds for key and node changes below.
      super.nodeKilled(context, killContext);
      this.conditionalExecution.nodeKilled(context, killContext);
   }

   @Override
   public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext)
   {
      super.nodeKeyChanged(context, keyChangeContext);
      this.conditionalExecution.nodeKeyChanged(context, keyChangeContext);
   }

   @Override
   public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event)
   {
      super.nodeChanged(context, changedNode, event);
      this.conditionalExecution.nodeChanged(context, changedNode, event);
   }

   @Override
   public NodeClassSet getSupportedNodeClasses()
   {
      // Allowed child classes are the union of those the condition needs and those the superclass
      // accepts.
      return NodeClassSet.of(ConditionalExecutionConfiguration.SUPPORTED_NODE_CLASSES,
                             super.getSupportedNodeClasses());
   }

   @Override
   public @NotNull List<RowBuilder> getRowBuilderList()
   {
      // A single row builder for the condition settings; a new list and builder are created on
      // each call.
      return Collections.singletonList(new ConditionalExecutionRowBuilder());
   }

   @Override
   protected void childRemoved(@Nullable IDEContext ideContext, AbstractIDENode node, int index)
   {
      super.childRemoved(ideContext, node, index);

      // Only removals from STRUCTURE matter. For example, with structure children [A, B, C] and B
      // removed at index 1, C now sits at index 1 and updates its output.
      if(node.getNodeLocation() == NodeLocation.STRUCTURE)
      {
         // Structure children are treated as PipelineEntryNode through an unchecked cast.
         List<PipelineEntryNode> pipelineChildList = (List<PipelineEntryNode>) (List<?>) getMatchingChildList(NodeLocation.STRUCTURE);
         // When the last child was removed, the index equals the list size and no sibling is
         // updated.
         if(index < pipelineChildList.size())
         {
            pipelineChildList.get(index).updateOutput(ideContext);
         }
      }
   }

   @Override
   protected void childrenSorted(IDEContext ideContext, NodeLocation nodeLocation)
   {
      super.childrenSorted(ideContext, nodeLocation);

      if(nodeLocation == NodeLocation.STRUCTURE)
      {
         // For a STRUCTURE reorder, a PipelineEntryOutputChangeAction for this node is handed to
         // executeAfterUndoBeforeCurrentAction rather than run directly.
         ideContext.getActionHandler()
                   .executeAfterUndoBeforeCurrentAction(ideContext,
                                                        new PipelineEntryOutputChangeAction(this));
      }
   }

   @Override
   protected void doUpdateConfig(IDEContext ideContext)
   {
      // Only the first project child is refreshed, cast to AbstractPipelineEntryNode; with no
      // children nothing happens.
      List<?> children = getProjectChildren();
      if(!children.isEmpty())
      {
         ((AbstractPipelineEntryNode)children.get(0)).updateOutput(ideContext);
      }
   }

   @Override
   protected void reinitializeTransformer(IDEContext context,
                                          ImportHandler importHandler,
                                          Map<String, Data> propertyMap)
   {
      // no additional configuration available
   }

   @Override
   protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager)
   {
      // Validation consists only of checking the condition, with nodes resolved through the
      // external access manager's resolver.
      this.conditionalExecution.validate(validationResult, externalAccessManager.getNodeResolver());
   }

   @Override
   protected void fillInAdditionalProperties(Map<String, Data> propertyMap)
   {
      super.fillInAdditionalProperties(propertyMap);
      // Condition entries go into the same map after the superclass's entries.
      this.conditionalExecution.fillPropertyMap(propertyMap);
   }
}
