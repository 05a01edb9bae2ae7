/*
 * Lets a pipeline node expose its file connection settings by forwarding each default method to
 * the object returned by getFileConnectionDelegate. It also registers, with IDENodeEditController,
 * the property change operations through which FilePipelineNode objects have their connection
 * reference and connection type read and written, plus a validity flag that can only be read.
 */
package com.calnolio.common.ide.nodes.pipeline.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.DataContainerDelegate;
import com.calnolio.common.ide.nodes.connections.FileBasedConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileConnectionConfiguration;
import com.calnolio.common.ide.sections.PropertyChangeOperation;

import org.jetbrains.annotations.Nullable;

/**
 * @param <T> a class implementing {@link DataContainerDelegate} interface, and
 *        this interface itself
 */
public interface FileConnectionData<T extends DataContainerDelegate & FileConnectionData<?>> {
	String PROPERTY_CONNECTION_TYPE = "fileConnectionType";
	String PROPERTY_FILE_CONNECTION = "fileConnection";

	/**
	 * A meta property with no stored value: its value is computed from the delegate on each read
	 * and cannot be written.
	 */
	String META_PROPERTY_CONNECTION_VALIDITY = "fileConnectionValidity";

	T getFileConnectionDelegate();

	default FileConnectionType getFileConnectionType() {
		return getFileConnectionDelegate().getFileConnectionType();
	}

	default void setFileConnectionType(IDEContext context, FileConnectionType connectionType) {
		getFileConnectionDelegate().setFileConnectionType(context, connectionType);
	}

	default NodeReference<FileBasedConnectionNode> getFileConnection() {
		return getFileConnectionDelegate().getFileConnection();
	}

	default void fileConnectionChanged(IDEContext context, FileBasedConnectionNode newParent) {
		getFileConnectionDelegate().fileConnectionChanged(context, newParent);
	}

	@Nullable
	default IDEFileConnectionConfiguration getConnectionConfiguration() {
		return getFileConnectionDelegate().getConnectionConfiguration();
	}

	static void registerPropertyChangeOperations() {
		// Registers three operations: the connection reference, the validity read, and the
		// connection type mapped to the getter and setter above.
		IDENodeEditController.ensurePropertyChangeOperation(
				new AbstractNodeReferencePropertyChangeOperation<FilePipelineNode, FileBasedConnectionNode>(
						PROPERTY_FILE_CONNECTION) {
					@Override
					protected boolean doSetValue(IDEContext context, FilePipelineNode node,
												 FileBasedConnectionNode oldValue, FileBasedConnectionNode newValue) {
						// The node learns of the new connection only when the reference update
						// reports success, so a rejected change leaves the type and configuration
						// untouched.
						boolean result = super.doSetValue(context, node, oldValue, newValue);
						if (result) {
							node.fileConnectionChanged(context, newValue);
						}
						return result;
					}

					@Override
					public NodeReference<FileBasedConnectionNode> getNodeReference(NodeResolver nodeResolver,
																				   FilePipelineNode object) {
						return object.getFileConnection();
					}
				}, new ValidityReadOperation(),
				new DefaultPropertyChangeOperation<>(PROPERTY_CONNECTION_TYPE, FileConnectionData<?>::getFileConnectionType,
						FileConnectionData<?>::setFileConnectionType));
	}

	class ValidityReadOperation implements PropertyChangeOperation<FilePipelineNode, Boolean> {

		@Override
		public String getPropertyName() {
			return META_PROPERTY_CONNECTION_VALIDITY;
		}

		@Override
		public Boolean getValue(IDEContext context, FilePipelineNode object) {
			// Reads isValid, which the delegate also fires as this property's new value after a
			// connection change.
			return object.getFileConnectionDelegate().isValid();
		}

		@Override
		public boolean setValue(IDEContext context, FilePipelineNode object, Boolean value) {
			// Returns false and changes nothing, which keeps this property read-only.
			return false;
		}
	}
}
