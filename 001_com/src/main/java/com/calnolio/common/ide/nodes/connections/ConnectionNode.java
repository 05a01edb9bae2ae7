/*
 * Base for IDE nodes that describe a connection whose settings come from a referenced field node,
 * held in a NodeReference and stored under the connectionConfig key. Subclasses supply the data
 * type the field must have and build the runtime Connection from data of that type. As a node
 * listener, the class follows the referenced field: when the field is killed, a property change
 * action resets the reference to null, and when its key changes, a key update action rewrites the
 * reference. Validation checks that a field is present where one is required and that its base
 * data type matches.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;
import java.util.function.Function;

import ln.base_connection.Connection;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConnectionNode<T extends Data> extends AbstractIDENode
    implements IDENodeListener {

	/**
	 * Only field nodes are accepted as a connection configuration, and getSupportedNodeClasses
	 * adds the placeholder classes.
	 */
	private static final NodeClassSet connectionNodeClasses = NodeClassSet.of(IDEFieldNode.class);
	public static final String PROPERTY_CONNECTION_CONFIG = "connectionConfig";

	/**
	 * Created in both constructors with this node as owner, and the import constructor also
	 * restores the target from the stored UUID.
	 */
	private final NodeReference<IDEFieldNode> connectionFieldReference;

	protected ConnectionNode(final IDEContext context,
	      final NewNodeConfigurationContainer newNodeConfiguration) {
		super(context, newNodeConfiguration);
		this.connectionFieldReference = new NodeReference<>(this);
	}

	protected ConnectionNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
		super(importHandler, propertyMap);
		this.connectionFieldReference = new NodeReference<>(this);
		this.connectionFieldReference.initByUUID(importHandler, propertyMap, PROPERTY_CONNECTION_CONFIG, this);
	}

	/**
	 * Must equal the base data type of the referenced field's user-defined type, or validation
	 * reports a data type error.
	 */
	@NotNull
	public abstract DataType<T> getNecessaryDataType();
	
	public abstract Connection createConnection(IDEExternalAccessManager externalAccessManager,
			DataProvider dataProvider, T connectionData) throws InvalidConnectionConfigException;

	/**
	 * Registers the operation through which the edit controller reads and sets the
	 * connectionConfig property.
	 */
	public static void initEditControllerProperties() {
		IDENodeEditController.ensurePropertyChangeOperation(new ConnectionFieldChangeOperation());
	}

	@Override
	public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext) {
		// Reacts only when the killed node is the referenced field, and expresses the reset as a
		// PropertyChangeAction on connectionConfig with a null value, handed to the action
		// handler.
		if (this.connectionFieldReference.pointsToNode(killContext.getDashboardDataKey())) {
			PropertyChangeAction propReset = new PropertyChangeAction(ideContext, this,
				PROPERTY_CONNECTION_CONFIG, null);
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, propReset);
		}
	}

	@Override
	public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
		if (this.connectionFieldReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
			NodeKeyUpdateAction updateAction = new NodeKeyUpdateAction(this,
			    (Function<ConnectionNode, NodeReference>) ConnectionNode::getConnectionFieldReference, keyChangeContext);
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, updateAction);
		}
	}

	@Override
	public void nodeChanged(IDEContext ideContext, @NotNull IDENode changedNode, PropertyChangeEvent event) {
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return NodeClassSet.of(connectionNodeClasses, PlaceholderSupport.SUPPORTED_NODE_CLASSES);
	}
	
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
		this.connectionFieldReference.fillPropertiesMap(PROPERTY_CONNECTION_CONFIG, propertyMap);
	}
	
	@Override
	@NotNull
	public NodeClassType getNodeClassType() {
		return NodeClassType.CONNECTION;
	}

	
	/*
	 * Public methods
	 */

	/**
	 * Updates the reference to the connection field node. When provided {@code null}, the
	 * reference will be cleared. Will not apply the change and return {@code false} when the
	 * reference already points to the given node.
	 */
	public final boolean setConnectionFieldNode(final IDEContext context,
	      @Nullable final IDEFieldNode connectionFieldNode) {
		// A null argument skips the equality check and always goes to setNewNode, which clears the
		// reference.
		if (connectionFieldNode != null) {
			if (this.connectionFieldReference.pointsToNode(connectionFieldNode)) {
				return false;
			}
		}
		final IDEExternalAccessManager externalAccessManager = context.getExternalAccessManager();
		// The result comes from setNewNode, which resolves nodes through the context's node
		// resolver.
		return this.connectionFieldReference.setNewNode(connectionFieldNode,
		    externalAccessManager.getNodeResolver(), this);
	}

	@Nullable
	public final IDEFieldNode getConnectionFieldNode(final NodeResolver nodeResolver) {
		return this.connectionFieldReference.getNode(nodeResolver);
	}

	/**
	 * Creates the key of the field node referenced as connection configuration.
	 */
	@NotNull
	public final DashboardDataKey createConnectionElementKey() {
		return this.connectionFieldReference.createDashboardDataKey();
	}

	/**
	 * Returns the same key as createConnectionElementKey.
	 */
	public final DashboardDataKey getConfigurationDataKey() {
		return this.connectionFieldReference.createDashboardDataKey();
	}

	protected abstract boolean noConnectionConfigAllowed();


	@Override
	protected void doKill(IDEContext context) {
	}
	
	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
		NodeResolver nodeResolver = externalAccessManager.getNodeResolver();
		IDEFieldNode connectionNode = this.connectionFieldReference.getNode(nodeResolver);
		// The two checks exclude each other: with a field present only the type is checked, and
		// without one only the requirement is checked. For example, a missing field on a subclass
		// that returns false from noConnectionConfigAllowed yields exactly one error.
		if(connectionNode != null) {
			DataType<T> necessaryDataType = getNecessaryDataType();
			if(!necessaryDataType.equals(connectionNode.getUserDefinedDataType(nodeResolver).getBaseDataType())) {
				result.error(UIText.DE("Bitte prüfen Sie den Datentyp!"));
			}
		}
		
		if(connectionNode == null && !noConnectionConfigAllowed()) {
			result.error(UIText.DE("Bitte geben Sie eine Verbindungsinformation an!"));
		}
	}
	
	private NodeReference<IDEFieldNode> getConnectionFieldReference() {
		return connectionFieldReference;
	}
	
	/**
	 * Edit controller operation for connectionConfig: getValue resolves the field through the
	 * context's node resolver, and doSetValue delegates to setConnectionFieldNode, so setting the
	 * current field returns false.
	 */
	private static class ConnectionFieldChangeOperation extends AbstractPropertyChangeOperation<ConnectionNode<?>, IDEFieldNode> {
		
		@Override
		public String getPropertyName() {
			return PROPERTY_CONNECTION_CONFIG;
		}

		@Override
		public IDEFieldNode getValue(IDEContext context, ConnectionNode<?> node) {
			return node.getConnectionFieldReference().getNode(context.getExternalAccessManager().getNodeResolver());
		}

		@Override
		protected boolean doSetValue(IDEContext context, ConnectionNode node, IDEFieldNode oldValue,
				IDEFieldNode newValue) {
			return node.setConnectionFieldNode(context, newValue);
		}
	}
	
}
