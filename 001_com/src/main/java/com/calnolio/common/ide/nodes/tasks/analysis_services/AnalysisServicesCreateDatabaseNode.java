/*
 * Defines a task node that creates a database over a referenced Analysis Services connection and
 * can first delete an existing one. A single Bool field holds that choice. It is saved to and
 * loaded from the additional-properties map under one key, edited through a registered
 * property-change operation, and read by the task when it runs. createTask builds a Task whose
 * doExecute opens the connection, deletes the database when the flag is set and it exists, then
 * creates it. Validation adds an error when the referenced connection node is marked read-only.
 */
package com.calnolio.common.ide.nodes.tasks.analysis_services;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.AbstractConnectionNode;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.MSAnalysisServicesConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.AbstractConnectionTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.analysis_services.DeleteIfExistsRowBuilder;
import com.calnolio.common.ide.sections.tasks.connection.ConnectionReferenceRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.olap.OLAPConnection;
import com.calnolio.lisa.olap.OLAPAPIException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.connection.MSAnalysisServicesConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

public class AnalysisServicesCreateDatabaseNode extends AbstractConnectionTaskNode<MSAnalysisServicesConnectionNode> {

    /**
     * Saving, the import constructor and the property operation all use this key. Renaming it
     * makes files saved under the old key load with the default.
     */
    public static final String PROPERTY_DELETE_IF_EXISTS = "propertyDeleteIfExistsKey";

    /**
     * This list is static, so every instance returns the same fixed-size list from
     * getRowBuilderList. The connection-reference row comes before the deletion row.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
        new ConnectionReferenceRowBuilder(MSAnalysisServicesConnectionConfig.TYPE, true, MSAnalysisServicesConnectionNode.class),
        DeleteIfExistsRowBuilder.ROW_BUILDER
    );

    private Bool deleteIfExists;

    public AnalysisServicesCreateDatabaseNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer);
        // New nodes start with deletion off, so a create never drops an existing database unless
        // the user turns the flag on.
        this.deleteIfExists = Bool.FALSE;
    }


    public AnalysisServicesCreateDatabaseNode(ImportHandler importHandler, Map<String, Data> currentAdditionalProperties) {
        super(importHandler, currentAdditionalProperties);
        // A file lacking this key, such as an older one, falls back to deletion off, as for new
        // nodes.
        this.deleteIfExists = (Bool) currentAdditionalProperties.getOrDefault(PROPERTY_DELETE_IF_EXISTS, Bool.FALSE);
    }

    /**
     * Registers the base class's edit properties first, then this node's flag operation, then the
     * three tabs shown for this node's meta-info ID.
     */
    public static void initEditControllerProperties() {
        AbstractConnectionTaskNode.initEditControllerProperties();
        IDENodeEditController.registerPropertyChangeOperation(new DeleteIfExistsPropertyOperation());
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_CREATE_DB_NODE,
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
                    // Inside the anonymous Task, this is the Task, not the node. It is the
                    // argument passed to openConnection and to the database calls, while
                    // getConnectionNode is the enclosing node's method.
                    final OLAPConnection connection = (OLAPConnection) context.openConnection(this, getConnectionNode(nodeResolver));
                    // The flag is read through the enclosing node when the task runs, not when
                    // createTask builds it, so the value at execution time decides. With FALSE,
                    // the && stops before databaseExists is called. With TRUE and no existing
                    // database, nothing is deleted and creation follows.
                    if (deleteIfExists.isTrue() && connection.databaseExists()) {
                        connection.deleteDatabase(this);
                    }
                    // Every run that gets this far creates the database, after any deletion.
                    connection.createDatabase(this);
                } catch (IOException | OLAPAPIException | InvalidConnectionConfigException e) {
                    throw new ScriptExecutionException(e);
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                }
            }
        };
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_CREATE_DB_NODE;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> propertyMap) {
        super.fillInFurtherAdditionalProperties(propertyMap);
        // Written under the key the import constructor reads, so a saved node loads back with the
        // same flag.
        propertyMap.put(PROPERTY_DELETE_IF_EXISTS, this.deleteIfExists);
    }

    @Override
    protected void doFurtherValidation(ValidationResult validationResult, IDEExternalAccessManager ideExternalAccessManager) {
        super.doFurtherValidation(validationResult, ideExternalAccessManager);
        AbstractConnectionNode connectionNode = this.getConnectionNode(ideExternalAccessManager.getNodeResolver());
        // A missing connection node adds no error here. A read-only connection is reported because
        // this task deletes and creates databases.
        if (connectionNode != null && connectionNode.isReadOnly().isTrue()) {
            validationResult.error(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
        }
    }

    /**
     * Returns false without assigning when the new value equals the current one, so doSetValue
     * reports no change. Returns true after storing a different value.
     */
    private boolean setDeleteIfExists(final Bool deleteIfExists) {
        if (Util.equals(this.deleteIfExists, deleteIfExists)) {
            return false;
        }
        this.deleteIfExists = deleteIfExists;
        return true;
    }

    private Bool getDeleteIfExists() {
        return this.deleteIfExists;
    }

    /**
     * Binds PROPERTY_DELETE_IF_EXISTS to the node's private getter and setter, so the edit
     * controller can read and change the flag without public accessors.
     */
    private static class DeleteIfExistsPropertyOperation extends AbstractPropertyChangeOperation<AnalysisServicesCreateDatabaseNode, Bool> {

        @Override
        protected boolean doSetValue(IDEContext context, AnalysisServicesCreateDatabaseNode node, Bool oldValue, Bool newValue) {
            return node.setDeleteIfExists(newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_DELETE_IF_EXISTS;
        }

        @Override
        public Bool getValue(IDEContext context, AnalysisServicesCreateDatabaseNode node) {
            return node.getDeleteIfExists();
        }
    }
}
