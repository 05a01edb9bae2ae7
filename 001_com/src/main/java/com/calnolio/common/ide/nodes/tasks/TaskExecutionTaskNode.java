/*
 * An IDE task node that holds no executable code of its own and instead delegates to another task
 * node chosen through a node reference. Task creation, parameter usage, executability, error
 * handling and configuration all resolve that reference through a NodeResolver at call time and
 * forward to the target. The reference and the activation flag are stored in the node's property
 * map under "taskNodeReference" and "activated". Callbacks keep the reference and the shown symbol
 * in step when other nodes are killed, rekeyed or changed. Validation reports an unset reference,
 * a loop of delegating tasks found by walking TaskExecutionCircleNode wrappers, or an inactive
 * target.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterUsage;
import com.calnolio.common.ide.nodes.util.AbstractIDECircleNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.circle.CircleNode;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_util.IteratorUtil;
import ln.modeling.node.NodeID;
import ln.source.api.ErrorHandling;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a special task node that does not hold any executable code. Instead
 * it executes a reference to another task at runtime.
 */
public class TaskExecutionTaskNode extends AbstractIDENode implements TaskNode, RowBuilderConfigIDENode {

	/**
	 * The one link to the delegated task; it is saved, loaded and edited under
	 * PROPERTY_TASK_NODE_REFERENCE, and the nested change operation reads this field directly.
	 */
	private final NodeReference<TaskNode> taskNodeReference = new NodeReference<>(this);
	/**
	 * Returned by getTaskConfiguration only when the reference resolves to null, so callers get a
	 * non-null configuration even without a target.
	 */
	private final TaskConfiguration fallbackConfiguration = new TaskConfiguration(this);

	/**
	 * Starts as TRUE for nodes created through the initializer constructor; the import constructor
	 * replaces it with the stored "activated" value.
	 */
	private Bool activationFlag = Bool.TRUE;

	/**
	 * Creates a new TaskExecutionTaskNode using the provided initializer
	 * 
	 * @param context
	 *            the IDEContext
	 * @param initializer
	 *            the initializer for creating this node.
	 */
	public TaskExecutionTaskNode(IDEContext context, NewNodeConfigurationContainer initializer) {
		super(context, initializer);
	}

	/**
	 * Creates a new TaskNode from the given data readable map
	 * 
	 * @param importHandler the import handler.
	 * @param data          the additional properties
	 */
	public TaskExecutionTaskNode(ImportHandler importHandler, Map<String, Data> data) {
		super(importHandler, data);
		taskNodeReference.initByUUID(importHandler, data, PROPERTY_TASK_NODE_REFERENCE, this);
		// The key "activated" must match the one written in fillInAdditionalProperties, or a saved
		// flag would not be read back.
		activationFlag = loadProperty(Bool.TYPE, data, "activated");
	}

	/** PROPERTIES */
	public static final String PROPERTY_TASK_NODE_REFERENCE = "taskNodeReference";

	/**
	 * Registers the row-builder and description tabs for this node type, the operation that
	 * applies reference edits and updates the symbol, and the shared activation-flag operation.
	 */
	public static void initEditControllerProperties() {
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_TASK_EXECUTION_TASK_NODE,
				DefaultRowBuilderTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
		IDENodeEditController.registerPropertyChangeOperation(new NodeReferenceChangeOperation());
		ActivatableIDENode.registerPropertyChangeOperation();
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_TASK_EXECUTION_TASK_NODE;
	}
	
	@Override
	@NotNull
	public List<RowBuilder> getRowBuilderList() {
		// The reference row is mandatory and offers only nodes of class type TASK.
		NodeReferenceRowBuilder.Builder builder =
				new NodeReferenceRowBuilder.Builder(NodeClassType.TASK, PROPERTY_TASK_NODE_REFERENCE,
						NodeReferencePanel.NodeReferencePanelMode.MANDATORY);
		builder.setCaption(UIText.DE("Folgende Aufgabe ausf\u00fchren:"));
		// Candidates are filtered with the same circle predicate that doValidate uses, so a
		// selectable task is tested against delegation loops back to this node.
		builder.setFilterPredicateCreator(context -> new IDECirclePredicate<>(context.getExternalAccessManager().getNodeResolver(),
				TaskExecutionTaskNode.this, TaskNode.class, TaskExecutionCircleNode::new));
		return Collections.singletonList(new NodeReferenceRowBuilder(builder));
	}

	@Override
	@NotNull
	public Task createTask(IDEExecutionContext executionContext, ProcessLogger logger, ClassLoader classLoader) {
		// The target is resolved on every call, so the created Task is the target's own and
		// follows the current reference.
		TaskNode resolvedNode = taskNodeReference.getNode(executionContext.getExternalAccessManager().getNodeResolver());
		assert resolvedNode != null;
		return resolvedNode.createTask(executionContext, logger, classLoader);
	}

	@Override
	@NotNull
	public TaskParameterUsage getTaskParameterUsage(@NotNull NodeResolver nodeResolver) {
		// Forwards to the target resolved now, in the same way as createTask.
		TaskNode resolvedNode = taskNodeReference.getNode(nodeResolver);
		assert resolvedNode != null;
		return resolvedNode.getTaskParameterUsage(nodeResolver);
	}

	@Override
	public boolean isExecutable(DataProvider dataProvider, @NotNull NodeResolver nodeResolver) {
		// Executability is decided by the target alone; this node adds no condition of its own.
		TaskNode taskNode = taskNodeReference.getNode(nodeResolver);
		assert taskNode != null;
		return taskNode.isExecutable(dataProvider, nodeResolver);
	}

	@Override
	public ErrorHandling getErrorHandling(@NotNull NodeResolver nodeResolver) {
		// Error handling is likewise taken from the target.
		TaskNode taskNode = taskNodeReference.getNode(nodeResolver);
		assert taskNode != null;
		return taskNode.getErrorHandling(nodeResolver);
	}

	@NotNull
	@Override
	public NodeClassType getNodeClassType() {
		return NodeClassType.TASK;
	}

	@Override
	public void setActivationFlag(IDEContext context, Bool flag) {
		activationFlag = flag;
	}

	@Override
	public Bool getActivationFlag() {
		return activationFlag;
	}

	@Override
	@NotNull
	public TaskConfiguration getTaskConfiguration(@NotNull NodeResolver nodeResolver) {
		// Unlike the other delegating methods, this one accepts an unresolved reference and falls
		// back instead of asserting.
		TaskNode resolvedNode = taskNodeReference.getNode(nodeResolver);
		if (resolvedNode != null) {
			return resolvedNode.getTaskConfiguration(nodeResolver);
		}
		return fallbackConfiguration;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Method returns the node class {@link TaskNode}.
	 * </p>
	 */
	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return NodeClassSet.of(TaskNode.class);
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		// The reference is cleared by setting the property to null through an action that is
		// undone together with the current action; killContext is not compared with the target.
		context.getActionHandler().executeNowUndoAfterCurrentAction(context,
				new PropertyChangeAction(context, this, PROPERTY_TASK_NODE_REFERENCE, null));
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		// Acts only when the old key is the one this reference stores; NodeKeyUpdateAction then
		// rewrites the stored key from keyChangeContext.
		if (taskNodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
			context.getActionHandler()
					.executeNowUndoAfterCurrentAction(context,
							new NodeKeyUpdateAction(this, PROPERTY_TASK_NODE_REFERENCE, keyChangeContext));
		}
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent propertyChangeEvent) {
		if (taskNodeReference.pointsToNode(node)) {
			// A symbol change on the target is mirrored as the new symbol cascaded with the
			// SMALL_PLAY overlay, matching what NodeReferenceChangeOperation sets on selection.
			if (propertyChangeEvent.getPropertyName().equals("symbol")) {
				context.getActionHandler().executeNowUndoAfterCurrentAction(context,
						new PropertyChangeAction(context, this, "symbol", Symbol.createCascadingSymbol(
								(Symbol) propertyChangeEvent.getNewValue(), Symbol.SMALL_PLAY)));
			}
			// The target's activation feeds the inactive-target error in doValidate, so this node
			// is scheduled for revalidation.
			if (propertyChangeEvent.getPropertyName().equals("activated")) {
				context.getNodeManager().scheduleValidation(this);
			}
		}
	}

	@Override
	protected void doKill(IDEContext context) {
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> data) {
		taskNodeReference.fillPropertiesMap(PROPERTY_TASK_NODE_REFERENCE, data);
		data.put("activated", activationFlag);
	}

	@Override
	protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
		// An unset reference gives this single error; the later checks need a target.
		if (!taskNodeReference.isSet()) {
			validationResult.error(UIText.DE("Bitte w\u00e4hlen Sie eine Aufgabe, die ausgef\u00fchrt werden soll!"));
		} else {
			// A set but unresolvable reference produces no error in this method.
			TaskNode taskToExecute = taskNodeReference.getNode(externalAccessManager.getNodeResolver());
			if (taskToExecute != null) {
				// The predicate walks from the target through delegating nodes; for example, if A
				// delegates to B and B to A, validating A tests B, whose wrapper descends back to
				// A, so the test fails and the endless-execution error is added.
				Predicate<IDENode> circleCheck = new IDECirclePredicate<>(externalAccessManager.getNodeResolver(),
						TaskExecutionTaskNode.this, TaskNode.class, TaskExecutionCircleNode::new);
				if (!circleCheck.test(taskToExecute)) {
					validationResult.error(UIText.DE(
							"Die Reihenfolge der Aufgaben, die ausgef\u00fchrt werden sollen, f\u00fchrt zu einer endlosen Ausf\u00fchrung der Aufgaben. "
									+ "Bitte \u00e4ndern Sie die Reihenfolge der Aufgaben!!"));
				}
			}
			// Checked apart from the circle result, so a looping and inactive target reports both
			// errors.
			if (taskToExecute != null && !taskToExecute.isActivated()) {
				validationResult.error(UIText.DE("Die gew\u00e4hlte Aufgabe ist nicht aktiviert!"));
			}
		}
	}

	/**
	 * Nullable resolution used by TaskExecutionCircleNode to find a delegating node's target.
	 */
	@Nullable
	private TaskNode resolveTaskNode(NodeResolver nodeResolver) {
		return taskNodeReference.getNode(nodeResolver);
	}

	/**
	 * Applies edits of the reference property and keeps this node's symbol in line with the chosen
	 * target.
	 */
	private static class NodeReferenceChangeOperation
			extends AbstractNodeReferencePropertyChangeOperation<TaskExecutionTaskNode, TaskNode> {

		NodeReferenceChangeOperation() {
			super(PROPERTY_TASK_NODE_REFERENCE);
		}

		@Override
		protected boolean doSetValue(IDEContext context, TaskExecutionTaskNode taskExecutionTaskNode,
				TaskNode oldTaskNode, TaskNode newTaskNode) {
			// The symbol is changed only after the base class reports the reference change as
			// successful.
			boolean success = super.doSetValue(context, taskExecutionTaskNode, oldTaskNode, newTaskNode);
			if (success) {
				if (newTaskNode != null) {
					// A new target gives its own symbol cascaded with SMALL_PLAY, the same form
					// nodeChanged uses.
					context.getActionHandler().executeNowUndoAfterCurrentAction(context,
							new PropertyChangeAction(context, taskExecutionTaskNode, "symbol",
									Symbol.createCascadingSymbol(newTaskNode.getSymbol(), Symbol.SMALL_PLAY)));
				} else {
					// Clearing the reference resets the symbol to TRIANGLE_GREEN_16.
					context.getActionHandler().executeNowUndoAfterCurrentAction(context,
							new PropertyChangeAction(context, taskExecutionTaskNode, "symbol",
									Symbol.TRIANGLE_GREEN_16));
				}
			}
			return success;
		}

		@Override
		public NodeReference<TaskNode> getNodeReference(NodeResolver nodeResolver,
				TaskExecutionTaskNode nodeWithReference) {
			// Hands the base class this node's own reference object from the private field rather
			// than a new one.
			return nodeWithReference.taskNodeReference;
		}
	}

	/**
	 * Wrapper for task nodes used in the circle check; a TaskExecutionTaskNode
	 * descends to the task node it references.
	 */
	public static class TaskExecutionCircleNode extends AbstractIDECircleNode<TaskNode> {

		public TaskExecutionCircleNode(NodeResolver nodeResolver, TaskNode innerNode) {
			super(nodeResolver, innerNode);
		}

		@Override
		public Iterator<? extends CircleNode> getDescendants() {
			// Only delegating nodes have descendants: their single resolved target, or none when
			// it does not resolve.
			if (innerNode instanceof TaskExecutionTaskNode) {
				return getSingleOrEmptyIterator(((TaskExecutionTaskNode) innerNode).resolveTaskNode(nodeResolver),
						TaskExecutionCircleNode::new);
			}

			// Every other task node is a leaf, so the circle walk follows chains of delegation
			// only.
			return IteratorUtil.getEmptyIterator();
		}
	}
}
