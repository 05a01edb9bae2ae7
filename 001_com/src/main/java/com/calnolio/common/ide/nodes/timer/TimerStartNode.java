/*
 * Defines a task node whose execution starts a timer. Running its task resolves the TimerNode
 * configured through AbstractTimerControlNode and calls startTimer with the task's logger. An
 * unresolved timer is skipped without error, and starting one that is already running does
 * nothing.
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

public class TimerStartNode extends AbstractTimerControlNode {
	public TimerStartNode(IDEContext context, NewNodeConfigurationContainer newNodeContainer) {
		super(context, newNodeContainer);
	}

	public TimerStartNode(ImportHandler importHandler, Map<String, Data> propertiesData) {
		super(importHandler, propertiesData);
	}

	/**
	 * Registers the shared timer-control property operations, then this node's tabs under its own
	 * node id.
	 */
	public static void initEditControllerProperties() {
		AbstractTimerControlNode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_TIMER_START_NODE,
			BasicRowBuilderTaskConfigurationTab.TAB_META_INFO, AdvancedTaskConfigurationTab.TAB_META_INFO,
			IDEDescriptionTab.TAB_META_INFO);
	}

	@NotNull
	@Override
	public Task createTask(IDEExecutionContext context, ProcessLogger processLogger, ClassLoader projectClassLoader) {
		// The task carries the node's name and the given logger, which the timer later uses as
		// parent for its per-tick logs.
		return new Task(processLogger, getNodeName().stringValue()) {
			@Override
			protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
				// The timer node is resolved at execution time, not when the task is created.
				TimerNode timerNode = TimerStartNode.this.getTimerNode(context.getExternalAccessManager().getNodeResolver());
				if (timerNode != null) {
					// Throws ScriptExecutionException when the timer has no task set, and this
					// fails the start task.
					timerNode.startTimer(context, processLogger);
				}
			}
		};
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_TIMER_START_NODE;
	}
}
