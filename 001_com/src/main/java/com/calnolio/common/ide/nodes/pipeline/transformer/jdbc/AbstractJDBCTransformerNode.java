/*
 * Base for pipeline transformer nodes that write rows through a JDBC connection, adding a batch
 * size property and a read-only check on top of the connection transformer base. The batch size is
 * held as an Int32 and saved under PROPERTY_BATCH_SIZE by fillInAdditionalProperties. The import
 * constructor restores it, and it is edited through BatchSizeOperation, which
 * initEditControllerProperties registers with the edit controller. Validation adds an error when
 * the linked JDBC connection only allows reading.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.AbstractJDBCConnectionNode;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractConnectionTransformerNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;

public abstract class AbstractJDBCTransformerNode extends AbstractConnectionTransformerNode {

	public static final String PROPERTY_BATCH_SIZE = "jdbcTransformerBatchSize";

	/**
	 * Number of rows per batch; new nodes start at 10000.
	 */
	private Int32 batchSize;
	
	protected AbstractJDBCTransformerNode(IDEContext context,
			NewNodeConfigurationContainer nodeConfig) {
		// Declares the node's output layout as fixed and equal to its input.
		super(context, nodeConfig, AbstractPipelineEntryNode.OutputType.FIXED_EQUALS_INPUT);
		this.batchSize = Int32.valueOf(10000);
	}
	
	protected AbstractJDBCTransformerNode(ImportHandler handler, Map<String, Data> properties) {
		// A stored value that is not an Int32 makes the cast below fail with ClassCastException.
		super(handler, properties);
		// Imported nodes take the stored value as is; a missing property falls back to the
		// default of 10000 rows.
		this.batchSize = (Int32) properties.getOrDefault(PROPERTY_BATCH_SIZE, Int32.valueOf(10000));
	}
	
	public static void initEditControllerProperties() {
		// The parent's operations are registered first and the batch size operation is added after
		// them; subclasses call this from their own initEditControllerProperties.
		AbstractConnectionTransformerNode.initEditControllerProperties();
		IDENodeEditController.ensurePropertyChangeOperation(new BatchSizeOperation());
	}
	
	@Override
	public AbstractJDBCConnectionNode getConnectionNode(NodeResolver resolver) {
		// Narrows the connection to the JDBC type; a resolved connection of any other type throws
		// ClassCastException here.
		return (AbstractJDBCConnectionNode) super.getConnectionNode(resolver);
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// Adds JDBCConnectionNode to the parent's supported set so that such connections can be
		// linked.
		return NodeClassSet.of(super.getSupportedNodeClasses(), JDBCConnectionNode.class);
	}
	
	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager accessManager) {
		super.doValidate(result, accessManager);
		
		AbstractJDBCConnectionNode connectionNode = getConnectionNode(accessManager.getNodeResolver());
		// A missing connection is skipped here; only a resolved connection flagged read-only
		// produces an error.
		if (connectionNode != null && connectionNode.isReadOnly().isTrue()) {
			result.error(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
		}
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties) {
		super.fillInAdditionalProperties(properties);
		properties.put(PROPERTY_BATCH_SIZE, this.batchSize);
	}

	Int32 getBatchSize() {
		return this.batchSize;
	}
	
	private boolean setBatchSize(IDEContext context, Int32 batchSize) {
		// Returns false for an unchanged value so that no property change is reported; the context
		// argument is not used.
		if (this.batchSize.equals(batchSize)) {
			return false;
		}
		
		this.batchSize = batchSize;
		return true;
	}
	
	/**
	 * Binds the batch-size property name to this node's getter and setter for the edit controller.
	 */
	private static class BatchSizeOperation extends AbstractPropertyChangeOperation<AbstractJDBCTransformerNode, Int32> {

		@Override
		public String getPropertyName() {
			return PROPERTY_BATCH_SIZE;
		}

		@Override
		protected boolean doSetValue(
				IDEContext context,
				AbstractJDBCTransformerNode node,
				Int32 oldValue,
				Int32 newValue) {
			
			return node.setBatchSize(context, newValue);
		}

		@Override
		public Int32 getValue(
				IDEContext context,
				AbstractJDBCTransformerNode node) {
			
			return node.getBatchSize();
		}
		
	}
	
}
