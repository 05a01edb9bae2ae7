/*
 * Embeds a reference to a ConnectionNode inside another node, the holder, and keeps that reference
 * consistent as an observer. The reference is stored under its own property key, restored by UUID
 * on import, and edited through one change operation registered when the class is initialized.
 * When the connection node is killed or its key changes, the container issues actions against the
 * holder, and when the connection node changes, it schedules the holder for revalidation.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class ConnectionNodeContainer<T extends ConnectionNode> implements IDENodeObserver {
	public final static NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet
	    .of(ConnectionNode.class);
	public static final String PROPERTY_CONNECTION_NODE_REF = "keyConnectionReferenceProperty";
	
	private final NodeReference<T> nodeReference;
	private final ConnectionNodeHolder<T> holder;

	/**
	 * The holder both owns the reference and, through ConnectionNodeHolder, is the target of the
	 * property actions.
	 */
	public <O extends AbstractIDENode & ConnectionNodeHolder<T>> ConnectionNodeContainer(O node) {
		this.holder = node;
		nodeReference = new NodeReference<>(node);
	}

	@SuppressWarnings("unchecked")
	public <O extends AbstractIDENode & ConnectionNodeHolder<T>> ConnectionNodeContainer(O node, ImportHandler handler,
	    Map<String, Data> propertyMap) {
		this.holder = node;
		nodeReference = new NodeReference<>(node);
		// The holder is passed as the listener, and the cast holds because ConnectionNodeHolder
		// extends IDENodeListener.
		nodeReference.initByUUID(handler, propertyMap, PROPERTY_CONNECTION_NODE_REF, (IDENodeListener) node);
	}

	static {
		// Registers the change operation once, when this class is initialized.
		IDENodeEditController.registerPropertyChangeOperation(new NodeReferenceChangeOperation<>());
	}

	public T getConnectionNode(NodeResolver nodeResolver) {
		return nodeReference.getNode(nodeResolver);
	}

	public void fillPropertyMap(@NotNull Map<String, Data> propertiesMap) {
		nodeReference.fillPropertiesMap(PROPERTY_CONNECTION_NODE_REF, propertiesMap);
	}
	
	/**
	 * Reports one error when no connection is selected. Otherwise it validates the connection into
	 * a separate result and adds one generic error only if that result is in the ERROR state, and
	 * any other state adds nothing.
	 */
	public void validate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
		ConnectionNode connectionNode = nodeReference.getNode(externalAccessManager.getNodeResolver());
		if(connectionNode == null) {
			result.error(UIText.DE("Bitte wählen Sie eine Verbindung!"));
		} else {
			ValidationResult subResult = ValidationResult.createValid();
			connectionNode.validate(subResult, externalAccessManager);
			IDENodeValidationState connectionNodeState = subResult.getValidationState();
			if(connectionNodeState.equals(IDENodeValidationState.ERROR)) {
				result.error(UIText.DE("Die Verbindung ist ungültig!"));
			}
		}
	}

	@Override
	public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext) {
		// Resets the holder's reference property to null through a PropertyChangeAction, not by
		// changing the reference directly.
		if (this.nodeReference.pointsToNode(killContext.getDashboardDataKey())) {
			PropertyChangeAction propReset = new PropertyChangeAction(ideContext, holder, PROPERTY_CONNECTION_NODE_REF, null);
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, propReset);
		}
	}

	@Override
	public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
		if (this.nodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
			// Unlike in ConnectionNode, the update action here addresses the reference by its
			// property name on the holder.
			NodeKeyUpdateAction updateAction = new NodeKeyUpdateAction(holder, PROPERTY_CONNECTION_NODE_REF, keyChangeContext);
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, updateAction);
		}
	}

	@Override
	public void nodeChanged(IDEContext ideContext, @NotNull IDENode changedNode, PropertyChangeEvent event) {
		// Schedules validation of the holder, since validate depends on the connection node's own
		// validation.
		if (changedNode instanceof ConnectionNode && this.nodeReference.pointsToNode(changedNode)) {
			ideContext.getNodeManager().scheduleValidation(holder);
		}
	}
	
	private static class NodeReferenceChangeOperation<T extends ConnectionNode> extends AbstractNodeReferencePropertyChangeOperation<ConnectionNodeHolder<T>, T> {
		
		public NodeReferenceChangeOperation() {
			super(PROPERTY_CONNECTION_NODE_REF);
		}

		@Override
		public NodeReference<T> getNodeReference(NodeResolver nodeResolver, ConnectionNodeHolder<T> node) {
			// Reaches the reference through the holder's container, so each holder must return its
			// container from getConnectionNodeContainer.
			return node.getConnectionNodeContainer().nodeReference;
		}
		
	}
}
