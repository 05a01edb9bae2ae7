/*
 * Defines a task node that processes the database behind a referenced Analysis Services
 * connection. It has no settings beyond the connection reference. Both constructors only call the
 * base class, and no extra properties are saved or validated. createTask builds a Task that opens
 * the referenced connection as an XMLAConnection and calls processDatabase with a logged step
 * labelled in German (process data model).
 */
package com.calnolio.common.ide.nodes.tasks.analysis_services;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.MSAnalysisServicesConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.AbstractConnectionTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.connection.ConnectionReferenceRowBuilder;
import com.calnolio.lisa.connections.jdbc.impl.XMLAConnection;
import com.calnolio.lisa.olap.OLAPAPIException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.connection.MSAnalysisServicesConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

public class AnalysisServicesProcessDataModelNode extends AbstractConnectionTaskNode<MSAnalysisServicesConnectionNode> {

    /**
     * Single-element immutable list shared by all instances. Only the connection reference is
     * configurable.
     */
    private static final List<RowBuilder> rowBuilders = Collections.singletonList(
        new ConnectionReferenceRowBuilder(MSAnalysisServicesConnectionConfig.TYPE, true, MSAnalysisServicesConnectionNode.class)
    );

    public AnalysisServicesProcessDataModelNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer);
    }


    public AnalysisServicesProcessDataModelNode(ImportHandler importHandler, Map<String, Data> currentAdditionalProperties) {
        super(importHandler, currentAdditionalProperties);
    }

    /**
     * Only the base properties and the tabs are registered, since there is no property-change
     * operation for this node.
     */
    public static void initEditControllerProperties() {
        AbstractConnectionTaskNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_PROCESS_MODEL_NODE,
            BasicRowBuilderTaskConfigurationTab.TAB_META_INFO, AdvancedTaskConfigurationTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
    }

    @NotNull
    @Override
    public Task createTask(IDEExecutionContext context, ProcessLogger processLoggerProcess, ClassLoader classloader) {
        return new Task(processLoggerProcess, this.toString()) {

            @Override
            protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
                final NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
                try {
                    // Unlike the create and delete nodes, the connection is cast to
                    // XMLAConnection, because processDatabase is called on that type.
                    final XMLAConnection connection = (XMLAConnection) context.openConnection(this, getConnectionNode(nodeResolver));
                    // logProcess creates the labelled step that processDatabase receives, so the
                    // processing shows under that label in the process log.
                    connection.processDatabase(logProcess(UIText.DE("Datenmodell verarbeiten")));
                } catch (IOException | InvalidConnectionConfigException | OLAPAPIException e) {
                    throw new ScriptExecutionException(e);
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                }
            }
        };
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_PROCESS_MODEL_NODE;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

}
