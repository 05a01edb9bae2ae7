/*
 * Keeps a file pipeline node's connection state: a reference to the file-based connection node,
 * the connection type derived from that node, and a type-specific configuration. When the
 * referenced connection changes, fileConnectionChanged recomputes the type. If the type differs,
 * it swaps the configuration and type through undoable actions and applies the type's defaults,
 * then announces the new validity. As an IDENodeObserver, it clears the reference when the target
 * node is killed and rewrites it when that node's key changes.
 */
package com.calnolio.common.ide.nodes.pipeline.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.DataContainerDelegate;
import com.calnolio.common.ide.nodes.connections.FileBasedConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileConnectionConfiguration;
import com.calnolio.common.ide.nodes.pipeline.provider.ProviderNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileConnectionDataDelegate implements DataContainerDelegate, FileConnectionData<FileConnectionDataDelegate>, IDENodeObserver {
	public static final NodeClassSet SUPPORTED_NODE_CLASSES =
			NodeClassSet.of(FileBasedConnectionNode.class);

	private final FilePipelineNode pipelineNode;
	private NodeReference<FileBasedConnectionNode> connectionReference;
	@NotNull
	private FileConnectionType connectionType = FileConnectionType.NONE;
	@Nullable
	private IDEFileConnectionConfiguration connectionConfiguration;

	public FileConnectionDataDelegate(FilePipelineNode node) {
		pipelineNode = node;
		connectionReference = new NodeReference<>((AbstractIDENode) node);
	}

	@Override
	public void fillPropertyMap(@NotNull Map<String, Data> properties) {
		// The type is stored as a Name, matching the cast used when it is read back.
		properties.put(PROPERTY_CONNECTION_TYPE, Name.valueOf(connectionType.name()));
		if (connectionConfiguration != null) {
			connectionConfiguration.fillPropertyMap(properties);
		}
		connectionReference.fillPropertiesMap(PROPERTY_FILE_CONNECTION, properties);
	}

	@Override
	public void initializeFromPropertyMap(ImportHandler importHandler, IDENodeListener nodeListener, Map<String, Data> properties) {
		// The type is read first because its restorer decides which configuration is rebuilt from
		// the same map.
		connectionType = FileConnectionType.valueOf(((Name) properties.get(PROPERTY_CONNECTION_TYPE)).stringValue());
		connectionReference.initByUUID(importHandler, properties, PROPERTY_FILE_CONNECTION, nodeListener);
		connectionConfiguration = connectionType.getConfigurationRestorer().restore(pipelineNode, importHandler, properties);
	}

	@Override
	public void validate(ValidationResult result, NodeResolver nodeResolver) {
		if (!connectionReference.isSet()) {
			result.error(UIText.DE("Bitte wählen Sie eine Verbindung!"));
		}
		if (connectionConfiguration != null) {
			connectionConfiguration.validate(result, nodeResolver);
		}
	}

	@Override
	public void kill(IDEContext context) {
		// Releases the reference through the node resolver when the pipeline node is killed.
		connectionReference.kill(context.getExternalAccessManager().getNodeResolver());
	}

	@Override
	public FileConnectionDataDelegate getFileConnectionDelegate() {
		throw new UnsupportedOperationException("Already inside delegate!");
	}

	@Override
	public FileConnectionType getFileConnectionType() {
		return connectionType;
	}

	@Override
	public void setFileConnectionType(IDEContext context, FileConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	@Override
	public NodeReference<FileBasedConnectionNode> getFileConnection() {
		return connectionReference;
	}

	@Override
	public void fileConnectionChanged(IDEContext context, FileBasedConnectionNode newParent) {
		// The new type depends on both the connection node and whether this pipeline is a
		// ProviderNode.
		FileConnectionType newType = FileConnectionType.getFromNode(newParent, pipelineNode instanceof ProviderNode);
		if (connectionType != newType) {
			// The configuration is swapped before the type property changes, and each change is
			// registered for undo on a different side of the current action; the type's defaults
			// are applied afterwards.
			context.getActionHandler()
					.executeNowUndoBeforeCurrentAction(context, new ConnectionConfigurationChangeAction(pipelineNode, newType));
			context.getActionHandler()
					.executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, pipelineNode, PROPERTY_CONNECTION_TYPE, newType));
			newType.setDefaultProperties(context, pipelineNode);
		}
		// Validity is announced even when the type stays the same, because the reference itself
		// has changed.
		notifyValidityChanged(context);
	}

	@Override
	@Nullable
	public IDEFileConnectionConfiguration getConnectionConfiguration() {
		return connectionConfiguration;
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		if (connectionReference.pointsToNode(killContext.getDashboardDataKey())) {
			// The reference is cleared through a property change joined to the current action, so
			// undoing the kill restores it.
			PropertyChangeAction.executeWithCurrentAction(context, pipelineNode, PROPERTY_FILE_CONNECTION, null);
		}
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
		if (connectionReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
			// Rewrites the reference to the node's new key through an undoable action.
			context.getActionHandler().executeNowUndoAfterCurrentAction(context,
					new NodeKeyUpdateAction(pipelineNode, PROPERTY_FILE_CONNECTION, nodeKeyChangeContext));
		}
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
		//ignore
	}

	public boolean isValid() {
		// Valid only when all three conditions hold: the reference is set, a configuration exists,
		// and that configuration's own check passes.
		return connectionReference.isSet() && connectionConfiguration != null && connectionConfiguration.isValid();
	}

	@Nullable
	public String getPlaceholderContainingString() {
		if (connectionConfiguration != null) {
			return connectionConfiguration.getPlaceholderContainingString();
		}
		return null;
	}

	private void notifyValidityChanged(IDEContext context) {
		// Fires the meta property read by ValidityReadOperation, with null as the old value and
		// the current isValid result as the new value.
		pipelineNode.firePropertyChangeEvent(context, META_PROPERTY_CONNECTION_VALIDITY, null, isValid());
	}

	/**
	 * Replaces the delegate's configuration with a fresh one of the given type, and on undo
	 * rebuilds the one it replaced.
	 */
	private static class ConnectionConfigurationChangeAction extends AbstractIDEAction {
		/**
		 * The node is kept as a key and looked up again on each execute and undo.
		 */
		private final DashboardDataKey nodeKey;
		private final FileConnectionType connectionType;
		private ComplexProperty.ObjectCreator<Map<String, Data>> previousConfigurationCreator;
		private Map<String, Data> previousPersistentData;

		private ConnectionConfigurationChangeAction(FilePipelineNode node, FileConnectionType connectionType) {
			this.nodeKey = node.createDashboardDataKey();
			this.connectionType = connectionType;
		}

		@Override
		public void execute(IDEContext context) {
			FilePipelineNode pipelineNode = (FilePipelineNode) findIDENode(context, nodeKey);
			assert pipelineNode != null;
			IDEFileConnectionConfiguration previousConfiguration = pipelineNode.getFileConnectionDelegate().connectionConfiguration;
			if (previousConfiguration != null) {
				// The creator and persistent data are captured before kill so that undo can
				// rebuild the configuration.
				previousConfigurationCreator = previousConfiguration.getObjectCreator();
				previousPersistentData = previousConfiguration.getPersistentRepresentation();
				previousConfiguration.kill(context);
			}
			pipelineNode.getFileConnectionDelegate().connectionConfiguration = connectionType.getConfigurationCreator().create(pipelineNode);
			applyPropertyEvents(context, pipelineNode);
		}

		@Override
		public void undo(IDEContext context) {
			FilePipelineNode pipelineNode = (FilePipelineNode) findIDENode(context, nodeKey);
			assert pipelineNode != null;
			// With no snapshot, the configuration returns to null, as it was before execute.
			pipelineNode.getFileConnectionDelegate().connectionConfiguration =
					previousConfigurationCreator == null
							? null
							: (IDEFileConnectionConfiguration) previousConfigurationCreator.createInstance(context, pipelineNode, previousPersistentData);
			applyPropertyEvents(context, pipelineNode);
		}

		private void applyPropertyEvents(IDEContext context, FilePipelineNode pipelineNode) {
			IDEFileConnectionConfiguration connectionConfiguration = pipelineNode.getFileConnectionDelegate().connectionConfiguration;
			if (connectionConfiguration != null) {
				// Fires null-to-null events for each property of the current configuration so that
				// listeners re-read them; nothing is fired when the configuration is null.
				for (String property : connectionConfiguration.getProperties()) {
					pipelineNode.firePropertyChangeEvent(context, property, null, null);
				}
			}
		}
	}
}
