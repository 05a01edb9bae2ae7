/*
 * Task node that opens the connection chosen in its configuration. One constructor creates a new
 * node from a configuration container, the other rebuilds one from an imported property map. The
 * static initEditControllerProperties sets up the editor tabs for this node type. createTask
 * returns an anonymous Task that resolves the connection node only when it runs and opens it
 * through the execution context.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

public class OpenConnectionTaskNode extends AbstractConnectionTaskNode {

	public OpenConnectionTaskNode(IDEContext context, NewNodeConfigurationContainer nodeConfigurationContainer) {
		super(context, nodeConfigurationContainer);
	}

	public OpenConnectionTaskNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
		super(importHandler, propertyMap);
	}

	/**
	 * Runs the shared connection-node setup first, then registers the basic, advanced and
	 * description tabs under this node's meta-info ID.
	 */
	public static void initEditControllerProperties() {
		AbstractConnectionTaskNode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(
						IDENodeMetaInfo.NODE_ID_OPEN_CONNECTION_NODE,
						BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
						AdvancedTaskConfigurationTab.TAB_META_INFO,
						IDEDescriptionTab.TAB_META_INFO);
	}

	@Override
	public @NotNull Task createTask(IDEExecutionContext context, ProcessLogger processLogger, ClassLoader classLoader) {
		// The task's name is taken from the node name when the task is created, while the
		// connection node is looked up through the context's resolver only at execution time.
		return new Task(processLogger, getNodeName().stringValue()) {
			@Override
			protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
				NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
				ConnectionNode connectionNode = OpenConnectionTaskNode.this.getConnectionNode(nodeResolver);
				// Without a resolvable connection node the task ends quietly, with no error and no
				// log entry.
				if (connectionNode == null) {
					return;
				}

				try {
					context.openConnection(processLogger, OpenConnectionTaskNode.this.getConnectionNode(nodeResolver));
				} catch (InvalidConnectionConfigException | IOException e) {
					throw new ScriptExecutionException(e);
				} catch (UserAbortedException e) {
					throw new ScriptExecutionAbortedException(e);
				}
			}
		};
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_OPEN_CONNECTION_NODE;
	}

}
