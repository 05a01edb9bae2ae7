/*
 * PUTs its input rows to an existing resource as the UPDATE operation. Its output equals its
 * input, which RESTDataRowTransformer produces by copying the input rows after the PUT. The node
 * adds no properties of its own and registers its tabs through initEditControllerProperties.
 * Validation runs the inherited checks and adds an error when the connection is read-only.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.res;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.AbstractConnectionNode;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.rql.ResourceTransformerConfigurationTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class UpdateRQLResourceTransformerNode extends AbstractExistingResourceTransformerNode {
	public UpdateRQLResourceTransformerNode(IDEContext ideContext, NewNodeConfigurationContainer container) {
		// FIXED_EQUALS_INPUT ties the output columns to the input columns, matching the
		// pass-through in RESTDataRowTransformer.flush.
		super(ideContext, container, AbstractPipelineEntryNode.OutputType.FIXED_EQUALS_INPUT);
	}

	public UpdateRQLResourceTransformerNode(ImportHandler importHandler, Map<String, Data> properties) {
		super(importHandler, properties);
	}

	/**
	 * Inherited registration runs first; unlike the execute node, no property change operation is
	 * added here.
	 */
	public static void initEditControllerProperties() {
		AbstractExistingResourceTransformerNode.initEditControllerProperties();

		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_UPDATE_RQL_RESOURCE_TRANSFORMER_NODE,
				ResourceTransformerConfigurationTab.TAB_META_INFO,
				PlaceholderConfigurationTab.TAB_META_INFO,
				InputEqualsOutputTab.TAB_META_INFO, PipelineDebugTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_UPDATE_RQL_RESOURCE_TRANSFORMER_NODE;
	}

	@NotNull
	@Override
	protected RESTOperation getRESTOperation() {
		// UPDATE makes RESTDataRowTransformer send a PUT carrying an X-Lock-Key header from
		// getHeaderLockKey and pass the input rows through.
		return RESTOperation.UPDATE;
	}

	@Override
	protected void doValidate(ValidationResult vResult, IDEExternalAccessManager aManager) {
		super.doValidate(vResult, aManager);

		final ConnectionNode connection = getConnectionNode(aManager.getNodeResolver());

		// isReadOnly is checked only for an AbstractConnectionNode; any other connection type, or
		// null, passes without this error.
		if (connection instanceof AbstractConnectionNode && ((AbstractConnectionNode) connection).isReadOnly().isTrue()) {
			vResult.error(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
		}
	}
}
