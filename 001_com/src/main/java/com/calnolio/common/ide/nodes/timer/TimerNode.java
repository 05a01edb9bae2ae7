/*
 * Defines an IDE node that refers to a task node and runs it on a timer, once or repeatedly, at an
 * interval given as a value and a unit. startTimer creates a single-thread scheduled executor. On
 * each tick the executor thread posts work to the Swing event thread, which resolves the task
 * node, builds a Task and passes it to the execution engine. The executor field is the running
 * flag. shutdownExecutor clears it on stop, after a one-shot run, when the task node is gone, or
 * after a script error. Edits go through the nested operation classes, and the properties are
 * persisted under the PROPERTY_ keys.
 */
package com.calnolio.common.ide.nodes.timer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.timer.IDETimerConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.ScriptExceptionUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerViewDialogCreator;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DefaultDataFormatContext;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimerNode extends AbstractIDENode implements IDENodeListener {
	/**
	 * Only task nodes can be chosen as the timer's target; getSupportedNodeClasses returns this
	 * set.
	 */
	private static final NodeClassSet supportedClasses = NodeClassSet.of(TaskNode.class);

	/**
	 * Keys for both persistence and property changes: fillInAdditionalProperties writes them, the
	 * import constructor reads them back and the operation classes report them as property names,
	 * so all three must stay in step.
	 */
	public static final String PROPERTY_TASK_NODE = "timerTaskNode";
	public static final String PROPERTY_REPETITION = "timerRepetitive";
	public static final String PROPERTY_TIME_VALUE = "timerTimeValue";
	public static final String PROPERTY_TIME_UNIT = "timerTimeUnit";

	private final NodeReference<TaskNode> taskNodeReference = new NodeReference<>(this);
	/**
	 * Defaults for a newly created node: repeat every 1 second.
	 */
	private Bool repetitive = Bool.TRUE;
	private Int32 timeValue = Int32.valueOf(1);
	private TimeUnit timeUnit = TimeUnit.S;
	/**
	 * Non-null exactly while a timer is scheduled; isTimerRunning tests only this, and
	 * shutdownExecutor resets it to null.
	 */
	private ScheduledExecutorService executor = null;

	public TimerNode(IDEContext context, NewNodeConfigurationContainer newNodeContainer) {
		super(context, newNodeContainer);
	}

	/**
	 * The unit is stored as the enum constant's name, so the text must be S_1_25, S or MIN, or
	 * valueOf throws IllegalArgumentException; the time value is taken as stored, without clamping
	 * to the unit's maximum.
	 */
	public TimerNode(ImportHandler importHandler, Map<String, Data> propertiesData) {
		super(importHandler, propertiesData);
		taskNodeReference.initByUUID(importHandler, propertiesData, PROPERTY_TASK_NODE, this);
		repetitive = (Bool) propertiesData.get(PROPERTY_REPETITION);
		timeValue = (Int32) propertiesData.get(PROPERTY_TIME_VALUE);
		timeUnit = TimeUnit.valueOf(((Text) propertiesData.get(PROPERTY_TIME_UNIT)).stringValue());
	}

	/**
	 * Registers the four property operations and the tab layout for the timer node id in the
	 * static edit-controller registries.
	 */
	public static void initEditControllerProperties() {
		IDENodeEditController.registerPropertyChangeOperation(new TimeValueOperation(), new TimeUnitOperation(),
			new TaskNodeOperation(), new RepetitiveOperation());
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_TIMER_NODE,
			IDETimerConfigurationTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_TIMER_NODE;
	}

	@NotNull
	@Override
	public NodeClassType getNodeClassType() {
		return NodeClassType.TIMER;
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
		// A killed task node is the only kind this node listens to, so the reference is cleared by
		// a property change to null through the action handler, which routes it to
		// TaskNodeOperation.
		context.getActionHandler().executeNowUndoAfterCurrentAction(context,
			new PropertyChangeAction(context, this, PROPERTY_TASK_NODE, null));
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent changeEvent) {
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
		// Only a key change of the referenced node updates the stored key; key changes of other
		// nodes are ignored.
		if (taskNodeReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context,
				new NodeKeyUpdateAction(this, PROPERTY_TASK_NODE, nodeKeyChangeContext));
		}
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return supportedClasses;
	}

	public boolean hasTaskElement() {
		return taskNodeReference.isSet();
	}

	/**
	 * Calling this while already running does nothing, so interval and repeat edits take effect
	 * only after a stop and a new start, because the interval is read when scheduling.
	 */
	public void startTimer(IDEExecutionContext context, ProcessLogger processLogger) throws ScriptExecutionException {
		if (!hasTaskElement()) {
			throw new ScriptExecutionException(
				UIText.DE("Der Timer kann nicht gestartet werden, da keine Aufgabe gesetzt wurde!"));
		}

		if (!isTimerRunning()) {
			scheduleRunnable(createTimerRunnable(context, processLogger));
		}
	}

	/**
	 * Stopping a timer that is not running does nothing.
	 */
	public void stopTimer() throws ScriptExecutionException {
		if (isTimerRunning()) {
			shutdownExecutor();
		}
	}

	public boolean isTimerRunning() {
		return executor != null;
	}

	@Override
	protected void doKill(IDEContext context) {
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> additionalProperties) {
		taskNodeReference.fillPropertiesMap(PROPERTY_TASK_NODE, additionalProperties);
		additionalProperties.put(PROPERTY_TIME_UNIT, Text.valueOf(timeUnit.name()));
		additionalProperties.put(PROPERTY_TIME_VALUE, timeValue);
		additionalProperties.put(PROPERTY_REPETITION, repetitive);
	}

	@Override
	protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
		// Resolving the node, rather than checking isSet, also reports an error when a reference
		// is set but no longer resolves to a node.
		if (taskNodeReference.getNode(externalAccessManager.getNodeResolver()) == null) {
			validationResult.error(UIText.DE("Bitte wählen Sie eine Aufgabe!"));
		}
	}

	/**
	 * Clearing the field after shutdown lets isTimerRunning report false, and a later startTimer
	 * creates a fresh executor.
	 */
	void shutdownExecutor() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	private void scheduleRunnable(Runnable runnable) {
		// Assigned before scheduling, so isTimerRunning is true as soon as scheduling succeeds.
		executor = Executors.newSingleThreadScheduledExecutor();

		// A zero or negative interval makes scheduleAtFixedRate throw IllegalArgumentException,
		// which lands here; the negative one-shot delay does not.
		try {
			if (repetitive.isTrue()) {
				// The first run comes after 1 ms, then one run every interval; for example, value
				// 2 with unit S gives a run at 1 ms, 2001 ms, 4001 ms and so on.
				executor.scheduleAtFixedRate(runnable, 1, getIntervalMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
			} else {
				// A one-shot timer runs once after the full interval and then stops itself in the
				// runnable.
				executor.schedule(runnable, getIntervalMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
			}
		} catch (RuntimeException e) {
			// Nothing was scheduled, so the timer must not stay marked as running.
			shutdownExecutor();
			throw e;
		}
	}

	/**
	 * Converts the value to milliseconds by a fixed factor per unit, computed in long: 5 in S_1_25
	 * gives 40 × 5 = 200 ms, and 3 in MIN gives 180000 ms.
	 */
	private long getIntervalMillis() {
		int timeInMilliseconds = timeValue.intValue();

		switch (timeUnit) {
			case S_1_25:
				return 40L * timeInMilliseconds;
			case S:
				return 1000L * timeInMilliseconds;
			case MIN:
				return 60000L * timeInMilliseconds;
			default:
				throw new IllegalArgumentException("snh - unknown timer unit!");
		}
	}

	/**
	 * Creates the runnable to be executed for each timer execution.
	 */
	private Runnable createTimerRunnable(IDEExecutionContext context, ProcessLogger processLogger) {
		// The scheduler thread only posts to the Swing event thread, where the task is resolved,
		// built and executed, and each tick gets its own child log under the given logger.
		return () -> LNSwingUtilities.invokeLater(() -> {
			ProcessLogger timerLogger = createTimerLog(processLogger);
			// The task node is resolved on every tick, so a reference that no longer resolves
			// stops the timer instead of throwing.
			TaskNode taskNode = getTaskNode(context.getExternalAccessManager().getNodeResolver());
			if (taskNode == null) {
				shutdownExecutor();
				return;
			}
			Task task = taskNode.createTask(context, timerLogger, context.getProjectClassLoader());

			try {
				context.getTaskExecutionEngine().executeTask(task);
				// After a successful run, a one-shot timer shuts down; a repeating one keeps its
				// schedule.
				if (repetitive.isFalse()) {
					shutdownExecutor();
				}
			} catch (ScriptExecutionException e) {
				// Any script failure stops the timer before reporting. Without a dashboard UI
				// context, a second message is logged, and otherwise the tick's log is shown in a
				// dialog.
				shutdownExecutor();
				ScriptExceptionUtil.logOnce(e, processLogger);
				if (context.getDashboardHandler().getUIContext() == null) {
					ScriptExceptionUtil.logOnce(new ScriptExecutionException(UIText.DE(
						"Timer sind im Rahmen der Ausführung eines Skripts nicht verfügbar!")), processLogger);
				} else {
					UIContext uiContext = context.getDashboardHandler().getUIContext();
					ProcessLoggerViewDialogCreator.showDialog(uiContext.getXWindow(), uiContext,
						UIText.DE("Aufgabe ausführen"), timerLogger.getProcessLogElement(), true);
				}
			}
		});
	}

	private ProcessLogger createTimerLog(ProcessLogger processLogger) {
		try {
			// UserAbortedException is rethrown as an unchecked IllegalStateException.
			return processLogger.logProcess(UIText.DE("Timer"));
		} catch (UserAbortedException e) {
			//Should not happen
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns false without touching the reference when the new node equals the resolved current
	 * one; null always goes through setNewNode, and its result is returned.
	 */
	private boolean setTaskNode(NodeResolver nodeResolver, @Nullable TaskNode newTaskNode) {
		boolean nodeUnchanged = (newTaskNode != null) && Util.equals(taskNodeReference.getNode(nodeResolver),
			newTaskNode);

		return !nodeUnchanged && taskNodeReference.setNewNode(newTaskNode, nodeResolver, this);
	}

	private TaskNode getTaskNode(NodeResolver nodeResolver) {
		return taskNodeReference.getNode(nodeResolver);
	}

	/**
	 * Switching units first clamps an oversized value to the new unit's maximum through a separate
	 * property change: switching 120 s to MIN sets the value to 60, then the unit.
	 */
	private boolean setTimeUnit(IDEContext context, TimeUnit newTimeUnit) {
		if (Util.equals(newTimeUnit, this.timeUnit)) {
			return false;
		}

		if (timeValue.compareTo(newTimeUnit.getMaxValue()) > 0) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context,
				new PropertyChangeAction(context, this, PROPERTY_TIME_VALUE, newTimeUnit.getMaxValue()));
		}

		this.timeUnit = newTimeUnit;
		return true;
	}

	private TimeUnit getTimeUnit() {
		return timeUnit;
	}

	private boolean setTimeValue(Int32 newValue) {
		// A value above the current unit's maximum is stored as that maximum. With unit MIN and a
		// stored 60, a new value of 90 stores 60 again and still returns true.
		if (newValue.compareTo(timeValue) == 0) {
			return false;
		}

		timeValue = (timeUnit.getMaxValue().compareTo(newValue) < 0) ? timeUnit.getMaxValue() : newValue;
		return true;
	}

	private Int32 getTimeValue() {
		return timeValue;
	}

	private boolean setRepetitive(Bool newRepetitive) {
		if (Util.equals(newRepetitive, this.repetitive)) {
			return false;
		}

		this.repetitive = newRepetitive;
		return true;
	}

	private Bool getRepetitive() {
		return repetitive;
	}

	public enum TimeUnit {
		/**
		 * Each maximum amounts to one hour: 90000 × 40 ms, 3600 × 1000 ms and 60 × 60000 ms all
		 * give 3600000 ms.
		 */
		S_1_25(UIText.DE("1/25 s"), Int32.valueOf(25 * 3600)),
		S(UIText.DE("s"), Int32.valueOf(3600)),
		MIN(UIText.DE("min"), Int32.valueOf(60));

		private final UIText label;
		private final Int32 maxValue;

		TimeUnit(UIText label, Int32 maxValue) {
			this.label = label;
			this.maxValue = maxValue;
		}

		public Int32 getMaxValue() {
			return maxValue;
		}

		@Override
		public String toString() {
			// The display text is the label formatted with the German default format context.
			return label.format(DefaultDataFormatContext.DE).stringValue();
		}
	}

	/**
	 * Each operation links a property name to a getter and a setter on the node; doSetValue's
	 * boolean is the setter's report of whether the value changed.
	 */
	private static class TimeUnitOperation extends AbstractPropertyChangeOperation<TimerNode, TimeUnit> {
		@Override
		protected boolean doSetValue(IDEContext context, TimerNode node, TimeUnit oldValue, TimeUnit newValue) {
			return node.setTimeUnit(context, newValue);
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_TIME_UNIT;
		}

		@Override
		public TimeUnit getValue(IDEContext context, TimerNode node) {
			return node.getTimeUnit();
		}
	}

	private static class TimeValueOperation extends AbstractPropertyChangeOperation<TimerNode, Int32> {
		@Override
		protected boolean doSetValue(IDEContext context, TimerNode node, Int32 oldValue, Int32 newValue) {
			return node.setTimeValue(newValue);
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_TIME_VALUE;
		}

		@Override
		public Int32 getValue(IDEContext context, TimerNode node) {
			return node.getTimeValue();
		}
	}

	private static class RepetitiveOperation extends AbstractPropertyChangeOperation<TimerNode, Bool> {
		@Override
		protected boolean doSetValue(IDEContext context, TimerNode node, Bool oldValue, Bool newValue) {
			return node.setRepetitive(newValue);
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_REPETITION;
		}

		@Override
		public Bool getValue(IDEContext context, TimerNode node) {
			return node.getRepetitive();
		}
	}

	/**
	 * Reference changes are handled by the generic node-reference operation, which reaches the
	 * node's taskNodeReference field directly.
	 */
	private static class TaskNodeOperation extends AbstractNodeReferencePropertyChangeOperation<TimerNode, TaskNode> {
		public TaskNodeOperation() {
			super(PROPERTY_TASK_NODE);
		}

		@Override
		public NodeReference<TaskNode> getNodeReference(NodeResolver nodeResolver, TimerNode node) {
			return node.taskNodeReference;
		}
	}
}
