/*
 * A pipeline-entry node that also acts as an executable task. It owns a TaskConfiguration, and
 * every lifecycle hook, validation and property export runs the parent's handling and then the
 * configuration's. createTask builds a Task that, when run, hands this node to a new
 * ProviderPipelineRunner. Property changes are pushed to every PipelineEntryNode in the node's
 * project subtree. Output updates always start at a structure child: the first one after sorting
 * or a direct request, or the one that moved into a removed child's slot.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.PipelineEntryNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.tasks.TaskConfiguration;
import com.calnolio.common.ide.nodes.tasks.TaskConfigurationHolder;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterUsage;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.modeling.node.NodeID;
import ln.source.api.ErrorHandling;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractProviderNode
        extends AbstractPipelineEntryNode
        implements ProviderNode, TaskConfigurationHolder {

    /**
     * Holds error handling, executability and task settings; final and created in every
     * constructor after the superclass is set up.
     */
    private final TaskConfiguration taskConfiguration;

    protected static void registerTabMetaInfos(NodeID nodeID, IDEDetailPanelTab.TabMetaInfo first, IDEDetailPanelTab.TabMetaInfo last, IDEDetailPanelTab.TabMetaInfo... others) {
        // Four slots are reserved for the fixed tabs added after the caller's extra tabs.
        IDEDetailPanelTab.TabMetaInfo[] tabMetaInfos = new IDEDetailPanelTab.TabMetaInfo[others.length + 4];

        int idx = 0;

        for (IDEDetailPanelTab.TabMetaInfo useCaseTabMetaInfo : others) {
            tabMetaInfos[idx++] = useCaseTabMetaInfo;
        }

        // Resulting order: others, advanced configuration, first, debug, description. With two
        // extra tabs X and Y the array is X, Y, Advanced, first, Debug, Description, and last is
        // passed separately to the edit controller.
        tabMetaInfos[idx++] = AdvancedTaskConfigurationTab.TAB_META_INFO;
        tabMetaInfos[idx++] = first;
        tabMetaInfos[idx++] = PipelineDebugTab.TAB_META_INFO;
        tabMetaInfos[idx++] = IDEDescriptionTab.TAB_META_INFO;

        IDENodeEditController.registerTabMetaInfos(nodeID, last, tabMetaInfos);
    }

    protected AbstractProviderNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer, @NotNull ColumnMetaData columnMetaData) {
        super(ideContext, configurationContainer, columnMetaData);

        // Only the two new-node constructors hide children in the project explorer; the import
        // constructor does not make this call.
        setShowChildrenInProjectExplorer(Bool.FALSE);

        taskConfiguration = new TaskConfiguration(this);
    }

    protected AbstractProviderNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer, OutputType outputType) {
        super(ideContext, configurationContainer, outputType);

        setShowChildrenInProjectExplorer(Bool.FALSE);

        taskConfiguration = new TaskConfiguration(this);
    }

    protected AbstractProviderNode(ImportHandler importHandler,
                                   Map<String, Data> data) {
        super(importHandler, data);

        // Import path: the task configuration restores its state from the same map the superclass
        // read.
        taskConfiguration = new TaskConfiguration(this, importHandler, data);
    }

    @Override
    @NotNull
    public Task createTask(IDEExecutionContext executionContext, ProcessLogger logger, ClassLoader parentClassLoader) {
        // The task is named after the node's current name.
        return new Task(logger, getNodeName().stringValue()) {
            @Override
            protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
                // Uses the executionContext captured from createTask rather than the context
                // passed to doExecute. A new runner is created on each execution, taking its data
                // provider and node resolver from that captured context.
                new ProviderPipelineRunner(AbstractProviderNode.this, executionContext.getDataProvider(), executionContext.getExternalAccessManager().getNodeResolver())
                        .execute(executionContext, logger, parentClassLoader);
            }
        };
    }

    @Override
    public void firePropertyChangeEvent(IDEContext ideContext, String propName, Object oldValue, Object newValue) {
        super.firePropertyChangeEvent(ideContext, propName, oldValue, newValue);

        // The stream starts with this node itself, so the filter also decides whether this node
        // receives providerPropertyChanged; the parent's event has already fired by then.
        flattenSubtree(this)
                .filter(node -> node instanceof PipelineEntryNode)
                .map(PipelineEntryNode.class::cast)
                .forEach(node -> node.providerPropertyChanged(ideContext, propName, oldValue, newValue));
    }

    private Stream<AbstractIDENode> flattenSubtree(AbstractIDENode node) {
        // Pre-order walk: a node comes first, then each child's subtree in list order, so
        // recursion depth equals tree depth.
        return Stream.concat(Stream.of(node), node.getProjectChildren().stream().flatMap(this::flattenSubtree));
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.TASK;
    }

    @Override
    @NotNull
    public TaskParameterUsage getTaskParameterUsage(@NotNull NodeResolver nodeResolver) {
        // Fixed for every provider, independent of the resolver or configuration.
        return TaskParameterUsage.INPUT_AND_OUTPUT;
    }

    @Override
    public void updateConfigForChangedInput(IDEContext ideContext) {
        // Do nothing.
    }

    @Override
    public final void updateOutput(IDEContext ideContext) {
        // Only the first project child is updated. The cast requires it to be a PipelineEntryNode,
        // and an empty child list is a no-op.
        List<AbstractIDENode> structureChildren = getProjectChildren();

        if (!structureChildren.isEmpty()) {
            ((PipelineEntryNode) structureChildren.get(0)).updateOutput(ideContext);
        }
    }

    @Override
    @NotNull
    public TaskConfiguration getTaskConfiguration(@NotNull NodeResolver nodeResolver) {
        return taskConfiguration;
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext nodeKillContext) {
        super.nodeKilled(ideContext, nodeKillContext);

        taskConfiguration.nodeKilled(ideContext, nodeKillContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(ideContext, keyChangeContext);

        taskConfiguration.nodeKeyChanged(ideContext, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode referencedNode, PropertyChangeEvent evt) {
        super.nodeChanged(ideContext, referencedNode, evt);

        taskConfiguration.nodeChanged(ideContext, referencedNode, evt);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(super.getSupportedNodeClasses(), TaskConfiguration.SUPPORTED_NODE_CLASSES);
    }

    @Override
    public ErrorHandling getErrorHandling(NodeResolver nodeResolver) {
        // The resolver is not used; error handling comes solely from the task configuration.
        return taskConfiguration.getErrorHandling();
    }

    @Override
    public boolean isExecutable(DataProvider dataProvider, @NotNull NodeResolver nodeResolver) {
        // Only the data provider is consulted; the resolver argument is ignored.
        return taskConfiguration.isExecutable(dataProvider);
    }

    @Override
    public Collection<PipelineEntryNode> getDirectActiveSuccessors() {
        // An inactive provider has no successors; an active one with children starts the recursive
        // search at child index 0.
        if (isActivated()) {
            List<AbstractIDENode> structureChildren = getProjectChildren();

            return structureChildren.isEmpty() ? Collections.emptyList() : getActiveSuccessorsRecursively(this, 0);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // super.doValidate is not called, so the task configuration checks replace the parent's
        // validation; subclasses append theirs after calling this.
        taskConfiguration.validate(validationResult, externalAccessManager.getNodeResolver());
    }

    @Override
    protected void doReinitialize(IDEContext ideContext, ImportHandler importHandler, Map<String, Data> data) {
        // Do nothing.
    }

    @Override
    protected void childRemoved(@Nullable IDEContext ideContext, AbstractIDENode abstractIDENode, int position) {
        super.childRemoved(ideContext, abstractIDENode, position);

        // The location is read from the removed node to decide whether the structure chain was
        // affected.
        NodeLocation nodeLocation = abstractIDENode.getNodeLocation();

        if (nodeLocation == NodeLocation.STRUCTURE) {
            List<AbstractIDENode> structureChildren = getMatchingChildList(NodeLocation.STRUCTURE);

            // The child that slid into the removed slot now has a different predecessor and
            // recomputes its output. With A, B, C and B removed at position 1, C at index 1 is
            // updated. Removing the last child leaves position equal to size, so nothing runs.
            if (position < structureChildren.size()) {
                ((PipelineEntryNode) structureChildren.get(position)).updateOutput(ideContext);
            }
        }
    }

    @Override
    protected void childrenSorted(IDEContext ideContext, NodeLocation nodeLocation) {
        super.childrenSorted(ideContext, nodeLocation);

        // Sorting can put a different child first, so the new head of the chain recomputes its
        // output.
        if (nodeLocation == NodeLocation.STRUCTURE) {
            List<AbstractIDENode> structureChildren = getProjectChildren();

            if (!structureChildren.isEmpty()) {
                ((PipelineEntryNode) structureChildren.get(0)).updateOutput(ideContext);
            }
        }
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        super.fillInAdditionalProperties(propertyMap);

        // Task configuration entries are written after the entries from the pipeline-entry
        // superclass.
        taskConfiguration.fillPropertyMap(propertyMap);
    }
}
