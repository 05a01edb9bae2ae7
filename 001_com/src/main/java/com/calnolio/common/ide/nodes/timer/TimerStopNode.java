/*
 * Defines a task node whose execution stops a timer. Running its task resolves the TimerNode
 * configured through AbstractTimerControlNode and calls stopTimer. That shuts down the timer's
 * executor, so no later ticks run. An unresolved timer, or one that is not running, leaves nothing
 * to do.
 */
package com.calnolio.common.ide.nodes.timer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

public class TimerStopNode extends AbstractTimerControlNode {
	public TimerStopNode(IDEContext context, NewNodeConfigurationContainer newNodeContainer) {
		super(context, newNodeContainer);
	}

	public TimerStopNode(ImportHandler importHandler, Map<String, Data> propertiesData) {
		super(importHandler, propertiesData);
	}

	/**
	 * Registers the shared timer-control property operations, then this node's tabs under its own
	 * node id.
	 */
	public static void initEditControllerProperties() {
		AbstractTimerControlNode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_TIMER_STOP_NODE,
			BasicRowBuilderTaskConfigurationTab.TAB_META_INFO, AdvancedTaskConfigurationTab.TAB_META_INFO,
			IDEDescriptionTab.TAB_META_INFO);
	}

	/**
	 * Creates a Task object for executing this stop node.
	 */
	@NotNull
	@Override
	public Task createTask(IDEExecutionContext context, ProcessLogger processLogger, ClassLoader projectClassLoader) {
		// The task is named after the node; the execution context and class loader passed here are
		// not used by it.
		return new Task(processLogger, getNodeName().stringValue()) {
			@Override
			protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
				// The timer node is resolved at execution time, so the stop applies to whatever
				// timer the reference points to when the task runs.
				TimerNode timerNode = TimerStopNode.this.getTimerNode(context.getExternalAccessManager().getNodeResolver());
				if (timerNode != null) {
					timerNode.stopTimer();
				}
			}
		};
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_TIMER_STOP_NODE;
	}
}
