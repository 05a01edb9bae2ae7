/*
 * Stores the conditional-execution settings of a task node: an on/off flag, a reference to a field
 * node used as the condition, and the Bool value that condition must have. The settings are
 * written to and read from a property map, and validation requires a Bool variable whenever the
 * flag is on. As an IDENodeObserver it keeps the reference up to date when the target node is
 * deleted, renamed or retyped. Each of these updates is queued as an undoable action. At run time
 * isExecutable reads the variable through a DataProvider. The static block registers three
 * property-change operations so that edits from the IDE reach these private setters through the
 * holder node.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class ConditionalExecutionConfiguration implements NodeConfiguration, IDENodeObserver {

	// PROPERTY:
	public static final String PROPERTY_CONDITIONAL_EXECUTION = "keyConditionalExecutionProperty";
	public static final String PROPERTY_EXECUTE_ON_TRUE = "keyExecuteOnTrueProperty";
	public static final String PROPERTY_CONDITION_REFERENCE = "keyConditionReferenceProperty";

	/**
	 * Holds only IDEFieldNode, the same type the condition reference is declared with.
	 */
	public static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(IDEFieldNode.class);

	// HELPER REFERENCE:
	private final ConditionalExecutionConfigurationHolder holder;

	// PROPERTIES:
	private final NodeReference<IDEFieldNode> conditionReference;
	/**
	 * The value the condition variable must hold for the task to run.
	 */
	private Bool executeOnTrue;
	private Bool conditionalExecution;

	/**
	 * A new node starts with conditional execution off, no condition chosen, and TRUE as the
	 * expected value.
	 */
	public <T extends AbstractIDENode & ConditionalExecutionConfigurationHolder> ConditionalExecutionConfiguration(T holder) {
		this.holder = holder;
		this.conditionReference = new NodeReference<>(holder);
		this.executeOnTrue = Bool.TRUE;
		this.conditionalExecution = Bool.FALSE;
	}

	/**
	 * Rebuilds the state from the same three keys that fillPropertyMap writes, so a save followed
	 * by an import returns the same settings.
	 */
	public <T extends AbstractIDENode & ConditionalExecutionConfigurationHolder> ConditionalExecutionConfiguration(T holder, ImportHandler importHandler, Map<String, Data> properties) {
		this.holder = holder;

		conditionReference = new NodeReference<>(holder);
		// The cast always succeeds because ConditionalExecutionConfigurationHolder extends
		// IDENodeListener; the holder is registered as the reference's listener.
		conditionReference.initByUUID(importHandler, properties, PROPERTY_CONDITION_REFERENCE, (IDENodeListener) holder);
		conditionalExecution = PropertyData.get(Bool.TYPE, properties, PROPERTY_CONDITIONAL_EXECUTION);
		executeOnTrue = PropertyData.get(Bool.TYPE, properties, PROPERTY_EXECUTE_ON_TRUE);
	}

	@Override
	public void fillPropertyMap(@NotNull Map<String, Data> properties) {
		conditionReference.fillPropertiesMap(PROPERTY_CONDITION_REFERENCE, properties);
		properties.put(PROPERTY_CONDITIONAL_EXECUTION, conditionalExecution);
		properties.put(PROPERTY_EXECUTE_ON_TRUE, executeOnTrue);
	}

	@Override
	public void validate(ValidationResult validationResult, NodeResolver nodeResolver) {
		// Only checked when the flag is on. An error is raised when the reference resolves to no
		// node, or when the resolved variable's base type is not Bool.
		if (conditionalExecution.isTrue()) {
			IDEFieldNode conditionVariable = conditionReference.getNode(nodeResolver);
			if (conditionVariable == null || !Bool.TYPE.equals(conditionVariable.getUserDefinedDataType(nodeResolver).getBaseDataType())) {
				validationResult.error(UIText.DE("Bitte wählen Sie eine Variable vom Typ 'Bool' für die bedingte Ausführung!"));
			}
		}
	}

	@Override
	public void nodeKilled(IDEContext ideContext, IDENodeKillContext killedNodeContext) {
		// Deleting the referenced node clears the reference to null. The action runs now but is
		// undone together with the current action, so undoing the delete also restores the
		// reference.
		if (conditionReference.pointsToNode(killedNodeContext.getDashboardDataKey())) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
							new PropertyChangeAction(ideContext, holder, PROPERTY_CONDITION_REFERENCE, null));
		}
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changedNodeContext) {
		// A rename of the referenced node's key is written into the stored reference, so the
		// condition keeps pointing at the same variable.
		if (conditionReference.pointsToNode(changedNodeContext.getOldNodeKey())) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context,
							new NodeKeyUpdateAction(holder, PROPERTY_CONDITION_REFERENCE, changedNodeContext));
		}
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent propertyChange) {
		// Reacts only to a "keyDataType" change on the very field this reference points to. Any
		// other property or node is ignored.
		if (changedNode instanceof IDEFieldNode && conditionReference.pointsToNode(changedNode) && propertyChange.getPropertyName().equals("keyDataType")) {
			NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
			IDEFieldNode conditionFieldNode = conditionReference.getNode(nodeResolver);
			// pointsToNode has just matched, so the reference is expected to resolve here.
			assert conditionFieldNode != null;
			DataType conditionDataType = conditionFieldNode.getUserDefinedDataType(nodeResolver).getBaseDataType();
			// A null base type leaves the reference as it is. Only a known type other than Bool
			// clears it.
			if (conditionDataType != null && !conditionDataType.equals(Bool.TYPE)) {
				context.getActionHandler().executeNowUndoAfterCurrentAction(context,
								new PropertyChangeAction(context, holder, PROPERTY_CONDITION_REFERENCE, null));
			}
		}
	}

	public void kill(IDEContext context) {
		conditionReference.kill(context.getExternalAccessManager().getNodeResolver());
	}

	/**
	 * The result depends only on whether a reference is set, not on the flag. For example, with
	 * executeOnTrue TRUE and the variable holding FALSE, equals fails and the task is skipped.
	 * With no reference set it always runs.
	 */
	public boolean isExecutable(DataProvider dataProvider) {
		if (!conditionReference.isSet()) {
			return true;
		} else {
			Bool value = (Bool) dataProvider.getValue(conditionReference.createDashboardDataKey());
			return value.equals(getExecuteOnTrue());
		}
	}

	/**
	 * Produces a suffix such as " [<node toString>=true]". It is empty when the flag is off or the
	 * reference does not resolve.
	 */
	public String getExecutionConfigurationLabel(IDEContext ideContext) {
		if (conditionalExecution.isTrue()) {
			IDEFieldNode conditionalNode = conditionReference.getNode(ideContext.getExternalAccessManager().getNodeResolver());
			if (conditionalNode != null) {
				return " [" + conditionalNode.toString() + "=" + executeOnTrue.booleanValue() + "]";
			}
		}
		return "";
	}

	private Bool getExecuteOnTrue() {
		return executeOnTrue;
	}

	/**
	 * Returns whether the stored value changed. When the new value equals the current one, nothing
	 * is stored and false is returned.
	 */
	private boolean setExecuteOnTrue(Bool executeOnTrue) {
		if (this.executeOnTrue.equals(executeOnTrue)) {
			return false;
		}
		this.executeOnTrue = executeOnTrue;
		return true;
	}

	private Bool getConditionalExecution() {
		return conditionalExecution;
	}

	/**
	 * Besides storing the flag, it runs a PropertyChangeAction on the condition-reference property
	 * with a null value inside the current action, so a flag toggle also produces a change on that
	 * property.
	 */
	private boolean setConditionalExecution(IDEContext context, Bool conditionalExecution) {
		if (this.conditionalExecution.equals(conditionalExecution)) {
			return false;
		}
		this.conditionalExecution = conditionalExecution;
		// hack: to fire property change of other property:
		PropertyChangeAction.executeWithCurrentAction(context, holder, PROPERTY_CONDITION_REFERENCE, null);
		return true;
	}

	static {
		// Runs once when this class is initialised. The property names returned by the operations
		// tie each one to the constants above.
		IDENodeEditController.registerPropertyChangeOperation(new ConditionalExecutionOperation(),
						new ExecuteOnTrueOperation(), new ConditionReferenceOperation());
	}

	/**
	 * Every operation gets the configuration from the holder using the context's node resolver, so
	 * each holder node edits its own instance.
	 */
	private static class ConditionalExecutionOperation extends AbstractPropertyChangeOperation<ConditionalExecutionConfigurationHolder, Bool> {
		@Override
		protected boolean doSetValue(IDEContext context, ConditionalExecutionConfigurationHolder nodeHolder, Bool oldValue, Bool newValue) {
			return nodeHolder.getConditionalExecutionConfiguration(context.getExternalAccessManager().getNodeResolver()).setConditionalExecution(context, newValue);
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_CONDITIONAL_EXECUTION;
		}

		@Override
		public Bool getValue(IDEContext context, ConditionalExecutionConfigurationHolder nodeHolder) {
			return nodeHolder.getConditionalExecutionConfiguration(context.getExternalAccessManager().getNodeResolver()).getConditionalExecution();
		}
	}

	private static class ExecuteOnTrueOperation extends AbstractPropertyChangeOperation<ConditionalExecutionConfigurationHolder, Bool> {
		@Override
		protected boolean doSetValue(IDEContext context, ConditionalExecutionConfigurationHolder nodeHolder, Bool oldValue, Bool newValue) {
			return nodeHolder.getConditionalExecutionConfiguration(context.getExternalAccessManager().getNodeResolver()).setExecuteOnTrue(newValue);
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_EXECUTE_ON_TRUE;
		}

		@Override
		public Bool getValue(IDEContext context, ConditionalExecutionConfigurationHolder nodeHolder) {
			return nodeHolder.getConditionalExecutionConfiguration(context.getExternalAccessManager().getNodeResolver()).getExecuteOnTrue();
		}
	}

	private static class ConditionReferenceOperation extends AbstractNodeReferencePropertyChangeOperation<ConditionalExecutionConfigurationHolder, IDEFieldNode> {
		public ConditionReferenceOperation() {
			super(PROPERTY_CONDITION_REFERENCE);
		}

		@Override
		public NodeReference<IDEFieldNode> getNodeReference(NodeResolver nodeResolver, ConditionalExecutionConfigurationHolder nodeHolder) {
			// Gives the base operation direct access to the private reference, which then handles
			// the reference property's changes.
			return nodeHolder.getConditionalExecutionConfiguration(nodeResolver).conditionReference;
		}
	}

}
