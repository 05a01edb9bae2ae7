/*
 * Base for pipeline nodes that read rows through a query. It holds a reference to a connection
 * node, a statement and an optional row limit, and at run time it chooses which statement to
 * execute. Edits to these values go through the property change operations registered in
 * initEditControllerProperties. The import constructor and fillInAdditionalProperties read and
 * write the same property keys for persistence. As a node listener, it clears or rekeys its
 * connection reference when that node is killed or renamed, and it revalidates when a watched node
 * changes. Subclasses supply the allowed connection types and the hint text.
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
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.util.URIUtil;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;
import com.calnolio.common.ide.template.IDETemplateManager;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.connections.test.TestFrameCallback;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.VarChar;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public abstract class QueryProviderNode
	extends AbstractPlaceholderSupportingProviderNode
	implements IDENodeListener, StatementContainingNode, PlaceholderSupporter, AutoCompleteSupplierNode {

	/**
	 * Merged into the parent's set in getSupportedNodeClasses, so connection nodes are accepted in
	 * addition to whatever the parent supports.
	 */
	private static final NodeClassSet CONNECTION_NODE_CLASSES = NodeClassSet.of(ConnectionNode.class);

	/**
	 * These keys name the edit operations and are also the map keys used by the import constructor
	 * and fillInAdditionalProperties. Renaming one breaks loading of nodes saved under the old
	 * key.
	 */
	public static final String PROPERTY_QUERY_PROVIDER_CONNECTION = "queryConnectionNode";
	public static final String PROPERTY_QUERY_PROVIDER_HAS_MAX_ROW_COUNT = "queryHasMaxRowCount";
	public static final String PROPERTY_QUERY_PROVIDER_MAX_ROW_COUNT = "queryMaxRowCount";
	public static final String PROPERTY_QUERY_PROVIDER_STATEMENT = "queryStatement";

	/**
	 * Registers the parent's operations first, then one operation per property key: the connection
	 * as a node reference, the row-limit flag, the row limit and the statement. Each operation's
	 * getPropertyName must return the matching constant.
	 */
	public static void initEditControllerProperties() {
		AbstractPlaceholderSupportingProviderNode.initEditControllerProperties();

		IDENodeEditController.ensurePropertyChangeOperation(
			AbstractNodeReferencePropertyChangeOperation.create(PROPERTY_QUERY_PROVIDER_CONNECTION,
				(QueryProviderNode n) -> n.connectionNodeRef),
			new HasMaxRowCountOperation(),
			new MaxRowCountOperation(),
			new StatementOperation()
		);
	}

	/**
	 * Cleared when the target node is killed and rewritten when its key changes. See nodeKilled
	 * and nodeKeyChanged.
	 */
	private final NodeReference<ConnectionNode> connectionNodeRef = new NodeReference<>(this);
	/**
	 * A new node starts with the limit off, no limit value and no statement. These fields hold NIL
	 * values rather than null, so equals and isNIL can be called on them directly.
	 */
	private Bool maxRowCountEnabled = Bool.FALSE;
	private Int32 maxRowCount = Int32.NIL;
	private VarChar statement = VarChar.NIL;

	/**
	 * Creates a fresh node whose output columns are user defined.
	 */
	protected QueryProviderNode(IDEContext context, NewNodeConfigurationContainer creationContainer) {
		super(context, creationContainer, AbstractPipelineEntryNode.OutputType.USER_DEFINED);
	}

	/**
	 * Restores a saved node from the map written by fillInAdditionalProperties. Each value is cast
	 * to its expected type, so an entry of another type raises a ClassCastException here.
	 */
	protected QueryProviderNode(ImportHandler importHandler, Map<String, Data> predefVals) {
		super(importHandler, predefVals);

		this.connectionNodeRef.initByUUID(importHandler, predefVals,
			PROPERTY_QUERY_PROVIDER_CONNECTION, this);
		this.maxRowCountEnabled = (Bool) predefVals.get(PROPERTY_QUERY_PROVIDER_HAS_MAX_ROW_COUNT);
		this.maxRowCount = (Int32) predefVals.get(PROPERTY_QUERY_PROVIDER_MAX_ROW_COUNT);
		this.statement = (VarChar) predefVals.get(PROPERTY_QUERY_PROVIDER_STATEMENT);
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		super.nodeKilled(context, killContext);

		// If the killed node is the configured connection, the connection property is set to null
		// through a PropertyChangeAction. The change therefore runs through the registered
		// reference operation instead of altering the reference directly.
		if (connectionNodeRef.pointsToNode(killContext.getDashboardDataKey())) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context,
				new PropertyChangeAction(context, this, PROPERTY_QUERY_PROVIDER_CONNECTION, null));
		}
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		super.nodeKeyChanged(context, keyChangeContext);

		// When the connection node's key changes, a NodeKeyUpdateAction rewrites this node's
		// reference, so it keeps pointing at the same node under its new key.
		if (connectionNodeRef.pointsToNode(keyChangeContext.getOldNodeKey())) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context,
				new NodeKeyUpdateAction(this, (n) -> ((QueryProviderNode) n).connectionNodeRef, keyChangeContext));
		}
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent changeEvent) {
		super.nodeChanged(context, node, changeEvent);

		// Any change reported for a watched node triggers revalidation, because doValidate depends
		// on the connection's own validity.
		context.getNodeManager().scheduleValidation(this);
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return NodeClassSet.of(super.getSupportedNodeClasses(), CONNECTION_NODE_CLASSES);
	}

	@Override
	public VarChar getStatement() {
		return statement;
	}

	public Bool hasMaxRowCount() {
		return maxRowCountEnabled;
	}

	public Int32 getMaxRowCount() {
		return maxRowCount;
	}

	@Override
	public ConnectionNode getConnectionNode(NodeResolver nodeResolver) {
		return connectionNodeRef.getNode(nodeResolver);
	}

	@Override
	public TestFrameCallback.QueryFrameCallback getQueryCallback(IDEContext context) {
		// Each statement string reported by the query frame replaces this node's statement through
		// a property change action, so the edit passes through StatementOperation.
		return (TestFrameCallback.QueryFrameUpdateCallback) (s) -> context.getActionHandler().executeAction(context,
			new PropertyChangeAction(context, this, PROPERTY_QUERY_PROVIDER_STATEMENT, VarChar.valueOf(s)));
	}

	/**
	 * Returns the statement to use which may be a dependent statement (see
	 * {@link DependentStatementNode}) or just the statement configured directly at this node.
	 * @param executionContext the execution context to be used.
	 * @return the statement to use for query execution.
	 */
	public final String getStatementToUse(IDEExecutionContext executionContext) {
		// The first dependent statement child, in content order, that is validated as VALID and
		// whose dependency value is true wins. Otherwise the node's own statement is used.
		// Example: with children A (ERROR) and B (VALID, dependency true), B's statement is used;
		// if B's dependency is false, the own statement is used.
		DataProvider provider = executionContext.getDataProvider();
		for (IDENode child : getContentChildren()) {
			if (child instanceof DependentStatementNode) {
				ValidationResult result = (ValidationResult) ((DependentStatementNode) child).propNodeValidationResult().get();
				// A null result means the child has not been validated yet, so it is skipped just
				// like an invalid child.
				if ((result != null) && (result.getValidationState() == IDENodeValidationState.VALID)) {
					// The dependency value is read from the execution's data provider and cast to
					// Bool, so it must hold a boolean there.
					if (((Bool) provider.getValue(((DependentStatementNode) child).getDependency().createDashboardDataKey())).booleanValue()) {
						// resolve placeholders
						return getPlaceholderSupport().replace(((DependentStatementNode) child).getStatement().stringValue(), this, executionContext, URIUtil.RQL_DATA_CONVERTER);
					}
				}
			}
		}

		// resolve placeholders
		return getPlaceholderSupport().replace(statement.stringValue(), this, executionContext, URIUtil.RQL_DATA_CONVERTER);
	}

	/**
	 * Returns a set of node classes that could be configured as connection for
	 * this node.
	 *
	 * @return set of connection node classes
	 */
	public abstract NodeClassSet getConstraintNodeClasses();

	/**
	 * Returns a localized text that tells what kind of connection this node can
	 * work with.
	 *
	 * @return localized hint message
	 */
	@NotNull
	public abstract UIText getHintMessage();

	@Override
	public AbstractCodeCompletion generateCodeCompletion(IDETemplateManager templateManager,
		NodeResolver nodeResolver) {
		// Offers the standard template-based completion; the node resolver is not used.
		return new StandardCompletion(templateManager);
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> outProperties) {
		super.fillInAdditionalProperties(outProperties);

		// Writes exactly the keys the import constructor reads, which keeps save and load
		// symmetric.
		this.connectionNodeRef.fillPropertiesMap(PROPERTY_QUERY_PROVIDER_CONNECTION, outProperties);
		outProperties.put(PROPERTY_QUERY_PROVIDER_HAS_MAX_ROW_COUNT, maxRowCountEnabled);
		outProperties.put(PROPERTY_QUERY_PROVIDER_MAX_ROW_COUNT, maxRowCount);
		outProperties.put(PROPERTY_QUERY_PROVIDER_STATEMENT, statement);
	}

	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager manager) {
		super.doValidate(result, manager);

		// Beyond the parent's checks, a missing connection is an error. An existing connection is
		// validated into a separate result, so only its ERROR state becomes a single
		// invalid-connection error on this node, and its warnings are not copied.
		ConnectionNode connNode = connectionNodeRef.getNode(manager.getNodeResolver());
		if (connNode == null) {
			result.error((Data) getNoConnectionErrorMessage());
		} else {
			ValidationResult connValidation = ValidationResult.createValid();
			connNode.validate(connValidation, manager);
			if (connValidation.getValidationState() == IDENodeValidationState.ERROR) {
				result.error((Data) getInvalidConnectionErrorMessage());
			}
		}
	}

	@NotNull
	protected UIText getNoConnectionErrorMessage() {
		return UIText.DE("Bitte wählen Sie eine Verbindung!");
	}

	@NotNull
	protected UIText getInvalidConnectionErrorMessage() {
		return UIText.DE("Die Verbindung ist ungültig!");
	}

	@Override
	protected String getPlaceholderContainingString() {
		// Only the node's own statement is scanned for placeholders, not the statements of
		// dependent children.
		return statement.stringValue();
	}

	/**
	 * Applies a new limit flag and returns whether it changed. Switching off while a limit is set
	 * schedules resetting the limit to NIL. Switching on with no limit schedules a default of 500.
	 * Example: with the flag false and the limit NIL, setting the flag true gives a limit of 500;
	 * setting it false afterwards clears the limit to NIL again.
	 */
	private boolean setHasMaxRowCount(IDEContext context, Bool hasMaxRowCount) {
		if (!maxRowCountEnabled.equals(hasMaxRowCount)) {
			this.maxRowCountEnabled = hasMaxRowCount;

			if (maxRowCountEnabled.isFalse() && !maxRowCount.isNIL()) {
				context.getActionHandler().executeNowUndoAfterCurrentAction(context,
					new PropertyChangeAction(context, this, PROPERTY_QUERY_PROVIDER_MAX_ROW_COUNT, Int32.NIL));
			} else if (maxRowCountEnabled.isTrue() && maxRowCount.isNIL()) {
				context.getActionHandler().executeNowUndoAfterCurrentAction(context,
					new PropertyChangeAction(context, this, PROPERTY_QUERY_PROVIDER_MAX_ROW_COUNT, Int32.valueOf(500)));
			}

			return true;
		}

		return false;
	}

	private static class HasMaxRowCountOperation
		extends AbstractPropertyChangeOperation<QueryProviderNode, Bool> {

		@Override
		public String getPropertyName() {
			return PROPERTY_QUERY_PROVIDER_HAS_MAX_ROW_COUNT;
		}

		@Override
		protected boolean doSetValue(IDEContext context,
			QueryProviderNode node,
			Bool oldValue,
			Bool newValue) {

			// Delegates so the dependent reset or default of the limit is scheduled together with
			// the flag change.
			return node.setHasMaxRowCount(context, newValue);
		}

		@Override
		public Bool getValue(IDEContext context, QueryProviderNode node) {
			return node.maxRowCountEnabled;
		}
	}

	private static class MaxRowCountOperation
		extends AbstractPropertyChangeOperation<QueryProviderNode, Int32> {

		@Override
		public String getPropertyName() {
			return PROPERTY_QUERY_PROVIDER_MAX_ROW_COUNT;
		}

		@Override
		protected boolean doSetValue(IDEContext context,
			QueryProviderNode node,
			Int32 oldValue,
			Int32 newValue) {

			// Stores the value even when it is equal; the return value reports whether it actually
			// changed.
			node.maxRowCount = newValue;

			return !oldValue.equals(newValue);
		}

		@Override
		public Int32 getValue(IDEContext context, QueryProviderNode node) {
			return node.maxRowCount;
		}
	}

	private static class StatementOperation
		extends AbstractPropertyChangeOperation<QueryProviderNode, VarChar> {

		@Override
		public String getPropertyName() {
			return PROPERTY_QUERY_PROVIDER_STATEMENT;
		}

		@Override
		protected boolean doSetValue(IDEContext context,
			QueryProviderNode node,
			VarChar oldValue,
			VarChar newValue) {

			// As with the row limit, the value is stored unconditionally, and the result tells the
			// caller whether the statement really changed.
			node.statement = newValue;

			return !oldValue.equals(newValue);
		}

		@Override
		public VarChar getValue(IDEContext context, QueryProviderNode node) {
			return node.statement;
		}
	}
}
