/*
 * Defines IDE nodes whose behaviour is selected by an ActionType and stored in an
 * IDEActionConfiguration, and the edit operations that change them. Changing the type goes through
 * ActionTypeOperation, which runs an undoable ActionConfigurationAction through the context's
 * action handler and then stores the new type. That action records the old configuration,
 * translates it into the new type's configuration, drops deprecated data and fires change events
 * for the dropped keys. Its undo rebuilds the old configuration from the recorded data.
 * registerActionNodeOperations registers the type operation together with the task-related
 * operations for the main, before and after timings.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.TaskDataContainer;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.ActionTextConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainer;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.sections.ui.actionrows.operations.ConditionalExecutionOperation;
import com.calnolio.common.ide.sections.ui.actionrows.operations.OptionalTaskEnabledOperation;
import com.calnolio.common.ide.sections.ui.actionrows.operations.TaskParameterConditionListOperation;
import com.calnolio.common.ide.sections.ui.actionrows.operations.TaskParameterListOperation;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import calnolio.api.dashboard.data.DashboardDataKey;

public interface ActionNode extends IDENode, ActionTextConfigurationHolder
{
	/**
	 * Property key under which ActionTypeOperation reports changes to the selected action type.
	 */
	String SELECTED_ACTION_TYPE = "keySelectedActionType";

	IDEActionConfiguration getActionConfiguration();

	void setActionConfiguration(IDEActionConfiguration newConfiguration);

	ActionType getActionType();

	void setActionType(ActionType newType);

	class ActionTypeOperation extends AbstractPropertyChangeOperation<ActionNode, ActionType>
	{

		@Override
		public String getPropertyName()
		{
			return SELECTED_ACTION_TYPE;
		}

		@Override
		protected boolean doSetValue(IDEContext context, ActionNode target, ActionType oldValue, ActionType newValue)
		{
			// oldValue must not be null because equals is called on it. An unchanged type returns
			// false, so no configuration action is queued and the type is not set again.
			if (!oldValue.equals(newValue))
			{
				// The configuration swap is run at once through the context's action handler so it
				// can be undone. The type itself is stored only after the swap, and only when the
				// value really changed.
				context.getActionHandler()
						.executeNowUndoBeforeCurrentAction(context,
								new ActionConfigurationAction(target, newValue));
				target.setActionType(newValue);
				return true;
			}
			return false;
		}

		@Override
		public ActionType getValue(IDEContext context, ActionNode target)
		{
			return target.getActionType();
		}
	}

	class ActionConfigurationAction extends AbstractIDEAction
	{
		/**
		 * The node is stored by its data key, not by reference, and is looked up again through
		 * findIDENode in both execute and undo.
		 */
		private final DashboardDataKey dataKey;
		private final ActionType actionType;
		/**
		 * These three fields are filled by execute and read by undo and firePropertyChanges, so
		 * undo needs a prior execute.
		 */
		private Map<String, Data> oldPersistentData;
		private ComplexProperty.ObjectCreator<Map<String, Data>> objectCreator;
		private List<String> deprecatedKeys;

		/**
		 * Private, so only ActionTypeOperation in this interface creates the action. The target
		 * type is fixed here, while the node's current configuration is read later, at execute
		 * time.
		 */
		private ActionConfigurationAction(ActionNode node, ActionType actionType)
		{
			this.dataKey = node.createDashboardDataKey();
			this.actionType = actionType;
		}

		@Override
		public void execute(IDEContext context)
		{
			ActionNode node = (ActionNode) findIDENode(context, this.dataKey);
			assert node != null;
			// The old creator and persistent data are captured before the node gets its new
			// configuration; undo rebuilds the old state from exactly these values.
			this.objectCreator = node.getActionConfiguration().getObjectCreator();
			this.oldPersistentData = node.getActionConfiguration().getPersistentRepresentation();

			// The target type's translator turns the node's current configuration into a
			// configuration for the new type.
			IDEActionConfiguration newTaskConfiguration = this.actionType.getConfigurationTranslator()
					.translate(node, node.getActionConfiguration());
			// The old configuration drops the data the new one no longer uses. The returned keys
			// are kept so that both execute and undo can announce those properties.
			deprecatedKeys = node.getActionConfiguration().killDeprecatedData(context, newTaskConfiguration);
			// notify listeners of the properties whose deprecated data was removed
			firePropertyChanges(context, node);
			node.setActionConfiguration(newTaskConfiguration);

			setDebugString(String.format("CHANGE action configuration of '%s' from '%s' to '%s'",
					node.toString(), oldPersistentData.getClass().getSimpleName(),
					node.getActionConfiguration().getClass().getSimpleName()));
		}

		@Override
		public void undo(IDEContext context)
		{
			ActionNode node = (ActionNode) findIDENode(context, this.dataKey);
			assert node != null;
			// The recorded creator rebuilds a configuration object from the old persistent map;
			// its result is cast because createInstance is typed generically.
			IDEActionConfiguration configuration = (IDEActionConfiguration) this.objectCreator.createInstance(context,
					node, this.oldPersistentData);
			node.setActionConfiguration(configuration);
			// The same keys are announced again so that listeners refresh the properties that the
			// restored configuration brings back.
			firePropertyChanges(context, node);
		}

		private void firePropertyChanges(IDEContext context, ActionNode node)
		{
			for (String key : deprecatedKeys)
			{
				// Null old and new values give a plain "changed" notice, so listeners must re-read
				// the property themselves.
				node.firePropertyChangeEvent(context, key, null, null);
			}
		}
	}

	/**
	 * The MAIN timing gets the type operation, a parameter list, a task reference, conditional
	 * execution and a parameter condition list. Each timing in BEFORE_AFTER gets an enabled flag,
	 * a parameter list and a task reference, each keyed by that timing's reference property key.
	 */
	static void registerActionNodeOperations()
	{
		IDENodeEditController.ensurePropertyChangeOperation(new ActionTypeOperation());
		IDENodeEditController.ensurePropertyChangeOperation(
				new TaskParameterListOperation(TaskTiming.MAIN),
				new AbstractNodeReferencePropertyChangeOperation<NodeConfigurationHolder<? extends TaskDataContainer>, TaskNode>(
						TaskTiming.MAIN.getReferencePropertyKey())
				{
					@Override
					public NodeReference<TaskNode> getNodeReference(NodeResolver resolver,
							NodeConfigurationHolder<? extends TaskDataContainer> target)
					{
						// The reference is read from the configuration's task slot for MAIN.
						return target.getNodeConfiguration().getTask(TaskTiming.MAIN);
					}

					@Override
					protected boolean doSetValue(IDEContext context,
							NodeConfigurationHolder<? extends TaskDataContainer> target, TaskNode oldValue,
							TaskNode newValue)
					{
						// The superclass decides whether the reference really changed; only then
						// is the configuration told about the new task, with newValue possibly
						// being the cleared reference.
						boolean result = super.doSetValue(context, target, oldValue, newValue);
						if (result)
						{
							target.getNodeConfiguration().taskChanged(TaskTiming.MAIN, context, newValue);
						}
						return result;
					}

					@Override
					protected IDENodeListener getListener(
							NodeConfigurationHolder<? extends TaskDataContainer> target)
					{
						// The node configuration itself listens to the referenced task node.
						return target.getNodeConfiguration();
					}
				},
				new ConditionalExecutionOperation(),
				new TaskParameterConditionListOperation());
		// Each pass builds new operation objects that capture the current timing, so the before
		// and after operations stay separate.
		for (TaskTiming timing : OptionalTaskDataContainer.BEFORE_AFTER)
		{
			IDENodeEditController.ensurePropertyChangeOperation(
					new OptionalTaskEnabledOperation(timing),
					new TaskParameterListOperation(timing),
					new AbstractNodeReferencePropertyChangeOperation<NodeConfigurationHolder<? extends OptionalTaskDataContainer<?>>, TaskNode>(timing
							.getReferencePropertyKey())
					{
						@Override
						public NodeReference<TaskNode> getNodeReference(NodeResolver resolver,
								NodeConfigurationHolder<? extends OptionalTaskDataContainer<?>> target)
						{
							return target.getNodeConfiguration().getTask(timing);
						}

						@Override
						protected boolean doSetValue(IDEContext context,
								NodeConfigurationHolder<? extends OptionalTaskDataContainer<?>> target,
								TaskNode oldValue, TaskNode newValue)
						{
							boolean result = super.doSetValue(context, target, oldValue, newValue);
							if (result)
							{
								target.getNodeConfiguration().taskChanged(timing, context, newValue);
							}
							return result;
						}

						@Override
						protected IDENodeListener getListener(
								NodeConfigurationHolder<? extends OptionalTaskDataContainer<?>> target)
						{
							return target.getNodeConfiguration();
						}
					});
		}
	}
}
