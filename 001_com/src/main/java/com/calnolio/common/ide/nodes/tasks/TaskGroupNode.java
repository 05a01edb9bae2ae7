/*
 * Keeps an ordered list of references to task nodes that a task group runs, together with a flag
 * that decides whether the user orders that list by hand. With the flag off, the list follows the
 * group's task children: adding a child appends a reference, removing a live child removes a row,
 * and sorting the children rebuilds the whole list. Every list change is wrapped in an action and
 * run through the context's action handler. The list and flag are read from and written to the
 * property map. The resolved references feed task creation, validation and a circle check that
 * walks nested groups.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveMultipleComplexListRowsAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterUsage;
import com.calnolio.common.ide.nodes.ui.ReferringNode;
import com.calnolio.common.ide.nodes.util.AbstractIDECircleNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.TaskQueueRowBuilder;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.util.circle.CircleNode;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskGroupNode extends AbstractTaskNode implements ReferringNode, RowBuilderConfigIDENode {

    /** Folder child nodes and execution order */
    public static final String PROPERTY_REFERENCED_TASKS = "propertyReferencedTasks";
    /**
     * Property map key and change operation name for the manualOrder flag;
     * PROPERTY_REFERENCED_TASKS plays the same role for the reference list.
     */
    public static final String PROPERTY_MANUAL_ORDER = "propertyManualOrder";

    /** Use provided references instead of folder child nodes for execution */
    private final List<NodeReferenceComplexProperty<TaskNode>> referencedTasks = new ArrayList<>();

    /** Use manually provided references instead of folder child nodes for output */
    private Bool manualOrder = Bool.FALSE;

    /**
     * One static instance shared by every group node; getRowBuilderList hands out this same
     * singleton list.
     */
    private static final List<RowBuilder> rowBuilders =
            Collections.singletonList(new TaskQueueRowBuilder());

    /**
     * Creates a new node with an empty reference list and manual order off.
     */
    public TaskGroupNode(IDEContext context,
            NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer);
    }

    @SuppressWarnings("unchecked") // we have an untyped list in the property data
    public TaskGroupNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
        // Each stored list element becomes a reference bound to this node through the import
        // handler, in stored order.
        ReadableDataList taskList = PropertyData.get(ReadableDataList.TYPE, properties, PROPERTY_REFERENCED_TASKS);
        
		referencedTasks.addAll(PropertyMapDataUtil.fromReadableDataList(taskList,
				e -> new NodeReferenceComplexProperty<>(importHandler, this, e)));

        // A missing key keeps the FALSE default; a present value must be a Bool or the cast fails.
        manualOrder = (Bool) properties.getOrDefault(PROPERTY_MANUAL_ORDER, manualOrder);
    }

    /**
     * Registers the tabs for this node type and the change operations for both properties. The
     * manual order operation routes through setManualOrder, so a change to the flag also rebuilds
     * the reference list.
     */
    public static void initEditControllerProperties() {
        AbstractTaskNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_TASK_GROUP_NODE,
                DefaultRowBuilderTab.TAB_META_INFO, AdvancedTaskConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(new ReferencedTasksChangeOperation());
        IDENodeEditController.registerPropertyChangeOperation(
                new DefaultPropertyChangeOperation<>(PROPERTY_MANUAL_ORDER,
                        t -> ((TaskGroupNode) t).getManualOrder(),
                        (t, c, v) -> ((TaskGroupNode) t).setManualOrder(v, c)));
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_TASK_GROUP_NODE;
    }

    @Override
    @NotNull
    public Task createTask(IDEExecutionContext executionContext, ProcessLogger logger,
            ClassLoader classLoader) {
        // The task is built from this node, so it can read the references when it runs.
        return new TaskGroupTask(this, logger, classLoader);
    }

    @NotNull
    @Override
    public TaskParameterUsage getTaskParameterUsage(@NotNull NodeResolver nodeResolver) {
        // Always both input and output, whatever the resolver.
        return TaskParameterUsage.INPUT_AND_OUTPUT;
    }

    @Override
    public EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility() {
        // The only access type offered for pasted references is executing the task.
        return EnumSet.of(PasteReferenceAction.NodeAccessType.TASK_EXECUTED);
    }

    /**
     * @return the set task references, resolved, in the order of the referenced tasks list.
     */
    public Queue<TaskNode> getTaskNodesToExecute(NodeResolver nodeResolver) {
        // Unset references are skipped and the rest keep their list order, e.g. [A, unset, B]
        // gives the queue A, B.
        return referencedTasks.stream().filter(NodeReferenceComplexProperty::isSet)
                .map(r -> r.getNode(nodeResolver)).collect(ArrayDeque::new, Queue::add, Collection::addAll);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Method returns the node class {@link TaskNode}.
     * </p>
     */
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Adds TaskNode to the classes the superclass already supports.
        return NodeClassSet.of(super.getSupportedNodeClasses(), TaskNode.class);
    }

    public static Predicate<IDENode> createCirclePredicate(IDEContext context, TaskGroupNode node) {
        // Same predicate that doFurtherValidation builds; GroupCircleNode supplies the edges
        // between nested groups.
        return new IDECirclePredicate<>(context.getExternalAccessManager().getNodeResolver(), node,
                TaskGroupNode.class, GroupCircleNode::new);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);

        // Lets each reference react to the key change. The collected row changes are run as one
        // action, and only when there is something to run.
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_REFERENCED_TASKS, referencedTasks,
                t -> t.nodeKeyChanged(keyChangeContext)).executeIfNotEmpty(context);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);

        // Indices are collected in ascending order. For references [A, X, B, X] with X killed,
        // this gives [1, 3].
        List<Integer> indicesToRemove = new ArrayList<>();
        for (int i = 0; i < referencedTasks.size(); i++) {
            NodeReferenceComplexProperty<TaskNode> task = referencedTasks.get(i);
            if (task.pointsToNode(killContext.getDashboardDataKey())) {
                indicesToRemove.add(i);
            }
        }

        if (!indicesToRemove.isEmpty()) {
            // The remove action takes the first index separately from the rest, so [1, 3] becomes
            // head 1 and tail [3]. The isEmpty check guarantees that get(0) exists.
            int headIndex = indicesToRemove.get(0);
            // noinspection SuspiciousToArrayCall
            Integer[] tailIndices =
                    indicesToRemove.stream().skip(1).toArray(Integer[]::new);
            context.getActionHandler()
                    .executeNowUndoAfterCurrentAction(context,
                            new RemoveMultipleComplexListRowsAction<>(this, PROPERTY_REFERENCED_TASKS,
                                    headIndex, tailIndices),
                            true);
        }
    }

    @Override
    protected void childAdded(@Nullable IDEContext context, AbstractIDENode child) {
        super.childAdded(context, child);
        // A null context has no action handler, so nothing is recorded.
        if (context != null
                // If there is currently a paste in progress, the references are not added
                // instantly.
                && !isPasteInProgress() && child instanceof TaskNode) {
            // The new reference is appended at the end of the list, whatever the manual order flag
            // is.
            context.getActionHandler()
                    .executeNowUndoAfterCurrentAction(context,
                            new AddComplexListRowAction<>(this, PROPERTY_REFERENCED_TASKS,
                                    new NodeReferenceComplexProperty<>(this, child,
                                            context.getExternalAccessManager().getNodeResolver()),
                                    referencedTasks.size()),
                            true);
        }
    }

    @Override
    protected void childRemoved(IDEContext context, AbstractIDENode child, int lastRowIndex) {
        super.childRemoved(context, child, lastRowIndex);
        if (context != null && child instanceof TaskNode) {
            // Only runs with manual order off, and only for children still LIVE; references to
            // killed nodes are removed by nodeKilled instead. The caller's lastRowIndex is used
            // directly as the row removed from the reference list.
            if (getManualOrder().isFalse() && child.getLifeCycleState() == IDENode.NodeLifeCycleState.LIVE) {
                context.getActionHandler()
                        .executeNowUndoAfterCurrentAction(context,
                                new RemoveComplexListRowAction<>(this, PROPERTY_REFERENCED_TASKS,
                                        lastRowIndex),
                                true);
            }
        }
    }

    @Override
    protected void childrenSorted(IDEContext context, NodeLocation referenceLocation) {
        super.childrenSorted(context, referenceLocation);
        // Without a context no action can be run, so the list is left unchanged.
        if (context != null) {
            if (getManualOrder().isFalse()) {
                // if manual order is checked, then the referenced tasks are editable directly by the
                // user and thus, we should not simply reorganize the list
                rebuildReferencedTasks(context);
            }
        }
    }

    @Override
    protected void doFurtherValidation(ValidationResult result,
            IDEExternalAccessManager externalAccessManager) {
        super.doFurtherValidation(result, externalAccessManager);

        // Manual order needs a project language level of at least V112; an older level marks the
        // result as an invalid version.
        if (manualOrder.isTrue() && getProjectNode().getLanguageLevel().compareTo(IDEVersion.V112) < 0) {
            result.invalidVersion();
        }

        // Every executed task must pass the circle predicate. For example, if group G1 references
        // G2 and G2 references G1, G1 gets this error.
        if (!getTaskNodesToExecute(externalAccessManager.getNodeResolver()).stream()
                .allMatch(new IDECirclePredicate<>(externalAccessManager.getNodeResolver(),
                        TaskGroupNode.this, TaskGroupNode.class, GroupCircleNode::new))) {
            result.error(UIText.DE("Die Aufgabengruppe enthält einen Zirkelbezug!"));
        }

    }

    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> data) {
        super.fillInFurtherAdditionalProperties(data);
        
        // Each reference is stored as its persistent form in list order, which the import
        // constructor reads back.
        data.put(PROPERTY_REFERENCED_TASKS, ReadableDataList.valueOf(
        		IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(referencedTasks)
        				.map(NodeReferenceComplexProperty::getPersistentRepresentation))));
        
        data.put(PROPERTY_MANUAL_ORDER, getManualOrder());
    }

    /**
     * Setter for the {@link #manualOrder} property that handles the referencedTasks list integrity
     * to avoid errors.
     * 
     * @return whether the value was changed
     */
    private boolean setManualOrder(Bool manualOrder, IDEContext context) {
        // Setting the value it already has triggers no rebuild and reports no change.
        if (this.manualOrder.equals(manualOrder)) {
            return false;
        }
        // When manual order is false, the order of the tasks depends solely on the context.
        // When the manual order property is set to true, the order of the tasks is still unknown,
        // but we can already add the current tasks, so that the user sees the list of tasks before
        // making any changes
        rebuildReferencedTasks(context);
        this.manualOrder = manualOrder;
        return true;
    }

    /**
     * Assign referencedTasks property from current children
     */
    private void rebuildReferencedTasks(IDEContext context) {
        // Collecting the removal and all additions in one compound action lets them run as a
        // single action.
        CompoundAction action = new CompoundAction();
        // remove all current tasks from the referencedTasks list
        if (!referencedTasks.isEmpty()) {
            // Index 0 is passed separately, so the array holds 1 to size-1. Size 3 gives head 0
            // with tail [1, 2]; size 1 gives an empty tail.
            Integer[] array = new Integer[referencedTasks.size() - 1];
            for (int i = 1; i < referencedTasks.size(); i++) {
                array[i - 1] = i;
            }
            action.addAction(
                    new RemoveMultipleComplexListRowsAction<>(this, PROPERTY_REFERENCED_TASKS, 0,
                            array));
        }
        // add back all task children in their current order
        List<TaskNode> taskChildren = getChildren().stream().filter(TaskNode.class::isInstance)
                .map(TaskNode.class::cast).collect(Collectors.toList());
        // Each child is inserted at its position in the filtered list. Children [T1, folder, T2]
        // thus yield references [T1, T2] at rows 0 and 1.
        for (int i = 0; i < taskChildren.size(); i++) {
            action.addAction(new AddComplexListRowAction<>(this, PROPERTY_REFERENCED_TASKS,
                    new NodeReferenceComplexProperty<>(this, taskChildren.get(i),
                            context.getExternalAccessManager().getNodeResolver()),
                    i));
        }
        // The whole compound runs at once through the action handler.
        context.getActionHandler().executeNowUndoAfterCurrentAction(context, action, true);
    }

    private Bool getManualOrder() {
        return manualOrder;
    }

    /**
     * Gives the generic list change operation direct access to the node's reference list under the
     * referenced tasks property name.
     */
    private static class ReferencedTasksChangeOperation extends
            AbstractListPropertyChangeOperation<TaskGroupNode, NodeReferenceComplexProperty<TaskNode>> {

        @Override
        protected List<NodeReferenceComplexProperty<TaskNode>> getList(IDEContext context,
                TaskGroupNode taskGroupNode) {
            return taskGroupNode.referencedTasks;
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_REFERENCED_TASKS;
        }
    }

    /**
     * Adapts a group node to the circle search, whose graph edges are the group's resolved
     * executed tasks.
     */
    private static class GroupCircleNode extends AbstractIDECircleNode<TaskGroupNode> {

        protected GroupCircleNode(NodeResolver nodeResolver, @NotNull TaskGroupNode innerNode) {
            super(nodeResolver, innerNode);
        }

        @Override
        public Iterator<? extends CircleNode> getDescendants() {
            // Only executed tasks that are themselves groups become descendants, since a plain
            // task node has no references to continue a circle.
            return innerNode.getTaskNodesToExecute(nodeResolver).stream()
                    .filter(TaskGroupNode.class::isInstance)
                    .map(t -> new GroupCircleNode(nodeResolver, (TaskGroupNode) t)).iterator();
        }
    }
}
