/*
 * Defines a task node whose runtime task closes the connection this node references. Construction
 * and storage of the connection reference come from AbstractConnectionTaskNode.
 * initEditControllerProperties registers the inherited activation operation and three tabs under
 * this node's ID, so it must run before the edit UI uses them. createTask builds an anonymous Task
 * that, when executed, resolves the connection node through the node resolver and passes it to the
 * execution context's closeConnection.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

/**
 * Task node closing the referenced connection.
 */
public class CloseConnectionTaskNode extends AbstractConnectionTaskNode {
    /**
     * {@inheritDoc}
     */
    public CloseConnectionTaskNode(IDEContext context, NewNodeConfigurationContainer config) {
        // For a new node, the superclass chain creates a fresh task configuration and an empty
        // connection container.
        super(context, config);
    }

    /**
     * {@inheritDoc}
     */
    public CloseConnectionTaskNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
        // For an imported node, the superclass chain reads its state from the map, including the
        // "activated" flag and the connection reference.
        super(importHandler, propertyMap);
    }

    /**
     * Initializes the edit controller properties for this
     * task node.
     */
    public static void initEditControllerProperties() {
        // initialize the default for connection task nodes.
        AbstractConnectionTaskNode.initEditControllerProperties();
        // register property change operations of this node class, if additional ones besides the basic/default are present.
        // none present, so nothing to do here.

        // register tab definitions
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_CLOSE_CONNECTION_NODE,
                BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
                AdvancedTaskConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public Task createTask(IDEExecutionContext context, ProcessLogger processLogger,
                           ClassLoader scriptClassLoader) {
        // The task label is this node's name as it is when createTask runs, not when the task
        // executes.
        return new Task(processLogger, getNodeName().stringValue()) {
            @Override
            protected void doExecute(IDEExecutionContext executionContext) throws ScriptExecutionException {
                // The connection is resolved at execution time, so the current reference is used;
                // if it resolves to null, nothing is closed and the task completes normally.
                ConnectionNode connectionNode = CloseConnectionTaskNode.this.getConnectionNode(
                        executionContext.getExternalAccessManager().getNodeResolver());
                try {
                    if (connectionNode != null) {
                        executionContext.closeConnection(processLogger, connectionNode);
                    }
                }
                catch (ScriptExecutionException e) {
                    // Rethrows the same exception object, so the caller of doExecute sees the
                    // original failure.
                    throw rethrowUnchanged(e);
                }
            }

            private ScriptExecutionException rethrowUnchanged(ScriptExecutionException e) {
                return e;
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeID getNodeMetaInfoID() {
        // This is the ID the tabs are registered under in initEditControllerProperties.
        return IDENodeMetaInfo.NODE_ID_CLOSE_CONNECTION_NODE;
    }
}
