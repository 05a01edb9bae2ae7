/*
 * Holds a statement text tied to one field node that validation requires to be boolean, as a child
 * within a QueryProviderNode. The field link is a NodeReference persisted under DEPENDENCY_FIELD
 * and the text under STATEMENT. Both change through the property change operations registered in
 * initEditControllerProperties. Listener hooks keep the link current: a killed field, or one
 * retyped away from Bool, clears it, and a renamed key is updated. Placeholder support comes from
 * the nearest QueryProviderNode ancestor, while the connection comes from the direct parent, which
 * must itself be a QueryProviderNode.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.editor.develop.completion.AbstractCodeCompletion;
import com.calnolio.common.ide.editor.develop.completion.AutoCompleteSupplierNode;
import com.calnolio.common.ide.editor.develop.completion.StandardCompletion;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.template.IDETemplateManager;
import com.calnolio.common.ide.text.IDEMessages;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.test.TestFrameCallback;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.Bool;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

public abstract class DependentStatementNode extends AbstractIDENode implements IDENodeListener,
        StatementContainingNode, AutoCompleteSupplierNode {

    /**
     * Only field nodes are supported, matching the single kind of node the dependency can point
     * at.
     */
    private static final NodeClassSet supportedNodeClasses = NodeClassSet.of(IDEFieldNode.class);

    public final static String DEPENDENCY_FIELD = "dependingField";
    public final static String STATEMENT = "dependingStatement";

    private final NodeReference<IDEFieldNode> dependency = new NodeReference<>(this);

    /**
     * Starts as VarChar.NIL rather than null for nodes created in the editor.
     */
    private VarChar statement = VarChar.NIL;

    protected DependentStatementNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer);
    }

    protected DependentStatementNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);

        dependency.initByUUID(importHandler, properties, DEPENDENCY_FIELD, this);
        // Read back from the same key that fillInAdditionalProperties writes.
        statement = (VarChar) properties.get(STATEMENT);
    }

    public static void initEditControllerProperties() {
        // Registers the reference operation for DEPENDENCY_FIELD, which exposes this node's
        // dependency, and the statement operation for STATEMENT, so both properties can be changed
        // by property change actions.
        IDENodeEditController.ensurePropertyChangeOperation(
                new AbstractNodeReferencePropertyChangeOperation<DependentStatementNode, IDEFieldNode>(DEPENDENCY_FIELD) {
                    @Override
                    public NodeReference<IDEFieldNode> getNodeReference(NodeResolver resolver,
                            DependentStatementNode node) {
                        return node.dependency;
                    }
                },
                new StatementChangeOperation()
        );
    }

    public NodeReference<IDEFieldNode> getDependency() {
        return dependency;
    }

    public void setDependency(IDEContext context, IDEFieldNode node) {
        dependency.setNewNode(node, context.getExternalAccessManager().getNodeResolver(), this);
    }

    @Override
    public VarChar getStatement() {
        return statement;
    }

    @Override
    public PlaceholderSupport getPlaceholderSupport() {
        // Searches all ancestors and throws IllegalStateException when no QueryProviderNode is
        // found.
        QueryProviderNode queryProviderNode = findQueryProviderNode();
        return queryProviderNode.getPlaceholderSupport();
    }

    @Override
    public ConnectionNode getConnectionNode(NodeResolver nodeResolver) {
        // The assert only runs with assertions enabled; otherwise a parent of another type fails
        // at the cast with ClassCastException.
        assert getParent() instanceof QueryProviderNode;
        QueryProviderNode queryProviderNode = (QueryProviderNode) getParent();

        return queryProviderNode.getConnectionNode(nodeResolver);
    }

    @Override
    protected void doKill(IDEContext context) {
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // Reacts only when the removed node is the dependency: the link is cleared by a property
        // change on DEPENDENCY_FIELD, and revalidation is scheduled so the missing-field error
        // appears.
        if (dependency.pointsToNode(killContext.getDashboardDataKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, this, DEPENDENCY_FIELD, null));
            context.getNodeManager().scheduleValidation(this);
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
        // Only a change to the referenced field matters; other node changes are ignored.
        if (node instanceof IDEFieldNode && dependency.pointsToNode(node)) {
            // only keep dependency on bool fields
            DataType dependencyDataType = ((IDEFieldNode) node)
                    .getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver()).getBaseDataType();
            if (!Bool.TYPE.equals(dependencyDataType)) {
                nodeKilled(context, new IDENodeKillContext(node));
                return;
            }

            // still valid, just revalidate
            context.getNodeManager().scheduleValidation(this);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // The stored reference is rewritten to the new key only when it pointed at the old key.
        if (dependency.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new NodeKeyUpdateAction(this, DEPENDENCY_FIELD, keyChangeContext));
        }
    }

    @Override
    public TestFrameCallback.QueryFrameCallback getQueryCallback(IDEContext context) {
        // The lambda parameter shadows the field: the statement coming back from the test frame is
        // applied as a STATEMENT property change through the action handler, not assigned
        // directly.
        return (TestFrameCallback.QueryFrameUpdateCallback) statement -> context.getActionHandler().executeAction(context, new PropertyChangeAction(
                context, DependentStatementNode.this, STATEMENT, VarChar.valueOf(statement)));
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        // Writes the keys that the import constructor reads.
        dependency.fillPropertiesMap(DEPENDENCY_FIELD, properties);
        properties.put(STATEMENT, statement);
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        NodeResolver nodeResolver = externalAccessManager.getNodeResolver();
        IDEFieldNode masterField = dependency.getNode(nodeResolver);
        // Same rule as nodeChanged: an error is reported both when no field is resolved and when
        // its base type is not Bool.
        if (masterField == null || !Bool.TYPE
                .equals(masterField.getUserDefinedDataType(nodeResolver).getBaseDataType())) {
            validationResult.error(IDEMessages.messageFieldWithDataType((DataType) Bool.TYPE));
        }
    }

    @Override
    public boolean inUse() {
        return true;
    }

    /**
     * Stores the value even if unchanged; with no QueryProviderNode ancestor nothing is
     * revalidated.
     */
    protected void setStatement(IDEContext context, VarChar statement) {
        this.statement = statement;

        // our statement is changed, validate our parent query provider
        QueryProviderNode queryProvider = getAncestorOfClass(QueryProviderNode.class);

        if (queryProvider != null) {
            context.getNodeManager().scheduleValidation(queryProvider);
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return supportedNodeClasses;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.NONE;
    }

    @Override
    public AbstractCodeCompletion generateCodeCompletion(IDETemplateManager templateManager, NodeResolver nodeResolver) {
        return new StandardCompletion(templateManager);
    }

    private QueryProviderNode findQueryProviderNode() {
        // Starts at the parent, so this node itself is never returned.
        AbstractIDENode node = getParent();

        while (node != null) {
            if (node instanceof QueryProviderNode) {
                return (QueryProviderNode) node;
            }

            node = node.getParent();
        }

        throw new IllegalStateException("DependentStatement without QueryProviderNode!");
    }

    private static class StatementChangeOperation
            extends AbstractPropertyChangeOperation<DependentStatementNode, VarChar> {

        @Override
        public String getPropertyName() {
            return STATEMENT;
        }

        @Override
        public VarChar getValue(IDEContext context, DependentStatementNode node) {
            return node.getStatement();
        }

        @Override
        protected boolean doSetValue(IDEContext context, DependentStatementNode node, VarChar oldValue,
                VarChar newValue) {
            // The value is always stored, but the change is reported only when old and new differ.
            node.setStatement(context, newValue);

            return !oldValue.equals(newValue);
        }

    }
}
