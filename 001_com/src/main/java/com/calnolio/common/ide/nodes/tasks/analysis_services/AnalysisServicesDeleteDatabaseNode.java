/*
 * Defines a task node that deletes the database behind a referenced Analysis Services connection.
 * A Bool flag controls whether a missing database is skipped. The flag is persisted through the
 * additional-properties map, edited through a registered property-change operation, and consulted
 * by the task at run time. createTask builds a Task whose doExecute opens the connection and calls
 * deleteDatabase unless the flag is set and the database does not exist. As with creation,
 * validation flags a read-only connection node.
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
import com.calnolio.common.ide.sections.tasks.analysis_services.IgnoreErrorIfDBNonexistentRowBuilder;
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

public class AnalysisServicesDeleteDatabaseNode extends AbstractConnectionTaskNode<MSAnalysisServicesConnectionNode> {

    /**
     * One key serves the saved map, the import constructor and the property operation. Changing it
     * leaves files saved under the old key loading with the default.
     */
    public static final String PROPERTY_IGNORE_ERROR_IF_DB_NONEXISTENT = "ignoreErrorIfDBNonexistentKey";

    /**
     * Shared static list returned to every instance by getRowBuilderList: the connection reference
     * first, then the row for this node's flag.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
        new ConnectionReferenceRowBuilder(MSAnalysisServicesConnectionConfig.TYPE, true, MSAnalysisServicesConnectionNode.class),
        IgnoreErrorIfDBNonexistentRowBuilder.ROW_BUILDER
    );

    private Bool ignoreErrorIfDbNonexistent;

    public AnalysisServicesDeleteDatabaseNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer);
        // New nodes start with the flag off, so deletion is always attempted.
        this.ignoreErrorIfDbNonexistent = Bool.FALSE;
    }


    public AnalysisServicesDeleteDatabaseNode(ImportHandler importHandler, Map<String, Data> currentAdditionalProperties) {
        super(importHandler, currentAdditionalProperties);
        // A file lacking this key, e.g. one saved before the flag existed, gets the same default
        // as a new node.
        this.ignoreErrorIfDbNonexistent = (Bool) currentAdditionalProperties.getOrDefault(PROPERTY_IGNORE_ERROR_IF_DB_NONEXISTENT, Bool.FALSE);
    }

    /**
     * Base properties are registered first, then the flag operation, then the tabs for this node's
     * meta-info ID.
     */
    public static void initEditControllerProperties() {
        AbstractConnectionTaskNode.initEditControllerProperties();
        IDENodeEditController.registerPropertyChangeOperation(new IgnoreErrorPropertyOperation());
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_DELETE_DB_NODE,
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
                    // this is the Task, which is passed to openConnection and deleteDatabase,
                    // while getConnectionNode comes from the enclosing node.
                    final OLAPConnection connection = (OLAPConnection) context.openConnection(this, getConnectionNode(nodeResolver));
                    // Flag FALSE: the || short-circuits, databaseExists is never queried, and
                    // deleteDatabase runs whether or not the database is there. Flag TRUE and
                    // database present: deletion runs. Flag TRUE and database absent: nothing
                    // happens and the task completes without error.
                    if (ignoreErrorIfDbNonexistent.isFalse() || connection.databaseExists()) {
                        connection.deleteDatabase(this);
                    }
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
        return IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_DELETE_DB_NODE;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> propertyMap) {
        super.fillInFurtherAdditionalProperties(propertyMap);
        // Stored under the same key the import constructor reads back, which keeps the flag across
        // save and load.
        propertyMap.put(PROPERTY_IGNORE_ERROR_IF_DB_NONEXISTENT, this.ignoreErrorIfDbNonexistent);
    }

    @Override
    protected void doFurtherValidation(ValidationResult validationResult, IDEExternalAccessManager ideExternalAccessManager) {
        super.doFurtherValidation(validationResult, ideExternalAccessManager);
        AbstractConnectionNode connectionNode = this.getConnectionNode(ideExternalAccessManager.getNodeResolver());
        // With no resolvable connection node this check adds nothing. A read-only connection is an
        // error because the task removes a database.
        if (connectionNode != null && connectionNode.isReadOnly().isTrue()) {
            validationResult.error(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
        }
    }

    /**
     * Returns false and keeps the field when the value is unchanged, so the property operation
     * reports no edit. Returns true after assigning a new value.
     */
    private boolean setIgnoreErrorIfDbNonexistent(final Bool ignoreErrorIfDbNonexistent) {
        if (Util.equals(this.ignoreErrorIfDbNonexistent, ignoreErrorIfDbNonexistent)) {
            return false;
        }
        this.ignoreErrorIfDbNonexistent = ignoreErrorIfDbNonexistent;
        return true;
    }

    private Bool getIgnoreErrorIfDbNonexistent() {
        return this.ignoreErrorIfDbNonexistent;
    }

    /**
     * Connects PROPERTY_IGNORE_ERROR_IF_DB_NONEXISTENT to the private getter and setter for the
     * edit controller.
     */
    private static class IgnoreErrorPropertyOperation extends AbstractPropertyChangeOperation<AnalysisServicesDeleteDatabaseNode, Bool> {

        @Override
        protected boolean doSetValue(IDEContext context, AnalysisServicesDeleteDatabaseNode node, Bool oldValue, Bool newValue) {
            return node.setIgnoreErrorIfDbNonexistent(newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_IGNORE_ERROR_IF_DB_NONEXISTENT;
        }

        @Override
        public Bool getValue(IDEContext context, AnalysisServicesDeleteDatabaseNode node) {
            return node.getIgnoreErrorIfDbNonexistent();
        }
    }
}
