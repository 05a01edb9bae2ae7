/*
 * Configures a query provider that reads data over an RQL connection and creates the row provider
 * that runs it. The query is either built by an RQLQueryWizardDelegate from a resource, entry list
 * and where clauses, or typed freely when individual input is on. The delegate receives every node
 * change, kill and key-change event after the superclass. It stores its own properties next to the
 * flag and is validated only in wizard mode. Switching the flag moves the statement between the
 * two modes through property change actions.
 */
package com.calnolio.common.ide.nodes.pipeline.provider.rql;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.provider.IDEDataRowProvider;
import com.calnolio.common.ide.nodes.pipeline.provider.QueryProviderNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.rest.resources.AbstractRoleOperationsResourceNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.PlaceholderConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.pipeline.dataflow.RQLProviderOutputTab;
import com.calnolio.common.ide.sections.pipeline.provider.RQLQueryProviderNodeConfigTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class RQLQueryProviderNode extends QueryProviderNode {
    public static final String PROPERTY_IS_INDIVIDUAL_INPUT = "propIsIndividualInput";

    /**
     * Flag for free statement input; FALSE for new nodes and for imported nodes whose properties
     * lack the key.
     */
    private Bool individualInput;
    private final RQLQueryWizardDelegate queryWizard;

    public RQLQueryProviderNode(IDEContext ideContext, NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(ideContext, newNodeConfigurationContainer);
        this.individualInput = Bool.FALSE;
        this.queryWizard = new RQLQueryWizardDelegate(this);
    }

    public RQLQueryProviderNode(ImportHandler importHandler, Map<String, Data> nodeProperties) {
        super(importHandler, nodeProperties);
        this.individualInput = (Bool) nodeProperties.getOrDefault(PROPERTY_IS_INDIVIDUAL_INPUT, Bool.FALSE);
        this.queryWizard = new RQLQueryWizardDelegate(this, importHandler, nodeProperties);
    }

    public static void initEditControllerProperties() {
        QueryProviderNode.initEditControllerProperties();
        registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_RQL_QUERY_PROVIDER_NODE,
                RQLProviderOutputTab.TAB_META_INFO,
                RQLQueryProviderNodeConfigTab.TAB_META_INFO,
                PlaceholderConfigurationTab.TAB_META_INFO);
        // The flag is read from the field but written through applyIndividualInput, so a change
        // also runs switchQueryMode; the other operations handle the wizard's properties.
        IDENodeEditController.registerPropertyChangeOperation(
                new DefaultPropertyChangeOperation<>(PROPERTY_IS_INDIVIDUAL_INPUT,
                        node -> node.individualInput,
                        (DefaultPropertyChangeOperation.ComplexWriteFunction<RQLQueryProviderNode, Bool>)
                                RQLQueryProviderNode::applyIndividualInput),
                new RQLQueryWizardDelegate.UseAllFieldsOperation(),
                new RQLQueryWizardDelegate.UseWhereClauseOperation(),
                new RQLQueryWizardDelegate.ClauseCombinerOperation(),
                new RQLQueryWizardDelegate.ResourceReferenceOperation(),
                new RQLQueryWizardDelegate.UriPathReferenceOperation(),
                new RQLQueryWizardDelegate.ResourceEntryListOperation(),
                new RQLQueryWizardDelegate.WhereClauseListOperation()
        );
    }

    public RQLQueryWizardDelegate getQueryWizard() {
        return queryWizard;
    }

    @Override
    public IDEDataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader classLoader, DataProvider dataProvider) throws ScriptExecutionException {
        // Each call returns a new provider bound to this node; the provider reads the statement
        // and connection from the node when it is initialised.
        return new RQLDataRowProvider(processLogger, this);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_RQL_QUERY_PROVIDER_NODE;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(super.getSupportedNodeClasses(), IDETableNode.class, AbstractRoleOperationsResourceNode.class);
    }

    @Override
    public NodeClassSet getConstraintNodeClasses() {
        return NodeClassSet.of(CalnoLioRQLConnectionNode.class);
    }

    @Override
    @NotNull
    public UIText getHintMessage() {
        // The hint asks the user to pick an RQL connection element, matching the single constraint
        // class above.
        return UIText.DE("Bitte wählen Sie ein Element vom Typ RQL-Verbindung (CalnoLio-Server)!");
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {
        super.nodeChanged(context, node, evt);
        queryWizard.nodeChanged(context, node, evt);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
        super.nodeKilled(context, nodeKillContext);
        queryWizard.nodeKilled(context, nodeKillContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
        super.nodeKeyChanged(context, nodeKeyChangeContext);
        queryWizard.nodeKeyChanged(context, nodeKeyChangeContext);
    }

    @Override
    public void placeholderConfigurationsChanged(IDEContext context, List<PlaceholderConfiguration> placeholderConfigurations) {
        // Looks for a placeholder aliased "resource" whose source object resolves to something;
        // with several such placeholders findAny may pick any of them.
        Object sourceObject = placeholderConfigurations.stream()
                .filter(placeholderConfiguration -> placeholderConfiguration.getAlias().stringValue().equals("resource"))
                .map(placeholderConfiguration -> placeholderConfiguration.getSourceObject(
                        context.getExternalAccessManager().getNodeResolver()))
                .filter(Objects::nonNull)
                .findAny()
                .orElse(null);
        // Only a field node becomes the URI path reference; any other source object, or none
        // found, sets propURIPathReference to null.
        if (sourceObject instanceof IDEFieldNode) {
            context.getActionHandler().executeNowUndoBeforeCurrentAction(context,
                    new PropertyChangeAction(context, this, "propURIPathReference",
                            sourceObject));
        } else {
            context.getActionHandler().executeNowUndoBeforeCurrentAction(context,
                    new PropertyChangeAction(context, this, "propURIPathReference",
                            null));
        }
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> nodeProperties) {
        super.fillInAdditionalProperties(nodeProperties);
        // The flag and the wizard's properties go into the same map, so the import constructor can
        // read both back from it.
        nodeProperties.put(PROPERTY_IS_INDIVIDUAL_INPUT, individualInput);
        queryWizard.storeProperties(nodeProperties);
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager accessManager) {
        super.doValidate(validationResult, accessManager);
        if (individualInput.isFalse()) {
            queryWizard.validate(validationResult, accessManager);
        }
    }

    private void applyIndividualInput(IDEContext context, Bool individualInput) {
        // Acts only on a real change, so writing the same value again neither clears nor copies
        // the statement.
        if (!Util.equals(this.individualInput, individualInput)) {
            this.individualInput = individualInput;
            switchQueryMode(context, individualInput);
        }
    }

    private void switchQueryMode(IDEContext context, Bool individualInput) {
        if (individualInput.isTrue()) {
            // The statement is read before propResourceReference is cleared, so the captured value
            // is the one in effect before the switch. It then becomes the editable queryStatement,
            // giving free input the current query as a starting point.
            VarChar statement = getStatement();
            PropertyChangeAction.executeWithCurrentAction(context, this, "propResourceReference", null);
            context.getActionHandler().executeAfterUndoBeforeCurrentAction(context,
                    new PropertyChangeAction(context, this, "queryStatement", statement));
        } else {
            // Leaving free input discards the typed statement by setting queryStatement to NIL.
            PropertyChangeAction.executeWithCurrentAction(context, this, "queryStatement", VarChar.NIL);
        }
    }
}
