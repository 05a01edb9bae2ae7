/*
 * Holds one RQL statement and has it executed against an existing resource as the EXECUTE REST
 * operation. A new node starts with VarChar.NIL as its statement. An imported node reads the
 * statement from its property map, and fillInAdditionalProperties writes it back under the same
 * key. initEditControllerProperties registers the node's tabs and the change operation through
 * which the edit controller reads and sets the statement. Validation checks the connection and the
 * statement's placeholders, using the provider's input parameters when a provider node is present.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.res;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.provider.ProviderNode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.rql.ServiceTransformerConfigurationTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class ExecuteRQLServiceTransformerNode extends AbstractExistingResourceTransformerNode  implements IDENodeListener{
	/**
	 * Serves both as the persistence key for the statement and as the property name reported by
	 * RqlStatementChangeOperation.
	 */
	public static final String PROPERTY_RESOURCE_TRANSFORMER_RQL_STATEMENT = "resourceTransformerRQLStatement";

	private VarChar rqlStatement;

	public ExecuteRQLServiceTransformerNode(IDEContext ideContext, NewNodeConfigurationContainer container) {
		super(ideContext, container, AbstractPipelineEntryNode.OutputType.USER_DEFINED);

		// Starts as VarChar.NIL, so the field holds an object on which doValidate calls
		// stringValue() and updateRqlStatement calls equals().
		this.rqlStatement = VarChar.NIL;
	}

	public ExecuteRQLServiceTransformerNode(ImportHandler importHandler, Map<String, Data> properties) {
		super(importHandler, properties);

		// The cast expects a VarChar under this key; if the key is absent, Map.get yields null and
		// the field is null.
		this.rqlStatement = (VarChar) properties.get(PROPERTY_RESOURCE_TRANSFORMER_RQL_STATEMENT);
	}

	public VarChar getRqlStatement() {
		return this.rqlStatement;
	}

	/**
	 * Runs the inherited registration first, then registers the five tabs for this node's ID in
	 * the order listed, and finally registers the statement change operation.
	 */
	public static void initEditControllerProperties() {
		AbstractExistingResourceTransformerNode.initEditControllerProperties();

		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_EXECUTE_RQL_SERVICE_TRANSFORMER_NODE,
				ServiceTransformerConfigurationTab.TAB_META_INFO,
				PlaceholderConfigurationTab.TAB_META_INFO,
				InputOutputTab.TAB_META_INFO,
				PipelineDebugTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);

		IDENodeEditController.registerPropertyChangeOperation(new RqlStatementChangeOperation());
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties) {
		super.fillInAdditionalProperties(properties);

		// Written under the same key the import constructor reads, so a statement survives export
		// and re-import.
		properties.put(PROPERTY_RESOURCE_TRANSFORMER_RQL_STATEMENT, rqlStatement);
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_EXECUTE_RQL_SERVICE_TRANSFORMER_NODE;
	}

	@NotNull
	@Override
	protected RESTOperation getRESTOperation() {
		return RESTOperation.EXECUTE;
	}

	@Override
	protected void doValidate(ValidationResult vResult, IDEExternalAccessManager aManager) {
		// Calls validateConnection from the superclass rather than the superclass doValidate.
		super.validateConnection(vResult, aManager);

		final ProviderNode providerNode = this.getProviderNode();

		// With a provider node, placeholders in the statement are checked against the provider's
		// input parameter list; without one, only the statement itself is passed.
		if (providerNode != null) {
			getPlaceholderSupport().validate(vResult,
					rqlStatement.stringValue(),
					providerNode.getTaskParameterHandler(aManager.getNodeResolver()).getInputParameterList());
		} else {
			getPlaceholderSupport().validate(vResult,
					rqlStatement.stringValue());
		}
	}

	/**
	 * Returns false and keeps the old value when the new statement is equal by VarChar.equals, so
	 * the change operation can report that nothing changed.
	 */
	private boolean updateRqlStatement(VarChar rqlStatement) {
		if (this.rqlStatement.equals(rqlStatement)) {
			return false;
		}

		this.rqlStatement = rqlStatement;

		return true;
	}

	/**
	 * Typed on AbstractResourceTransformerNode but casts every node to
	 * ExecuteRQLServiceTransformerNode, so only nodes of that class may be handed to it.
	 */
	private static class RqlStatementChangeOperation extends AbstractPropertyChangeOperation<AbstractResourceTransformerNode, VarChar> {
		@Override
		public String getPropertyName() {
			return PROPERTY_RESOURCE_TRANSFORMER_RQL_STATEMENT;
		}

		@Override
		public VarChar getValue(IDEContext ideContext, AbstractResourceTransformerNode node) {
			return ((ExecuteRQLServiceTransformerNode) node).getRqlStatement();
		}

		@Override
		protected boolean doSetValue(IDEContext ideContext, AbstractResourceTransformerNode node, VarChar oldValue, VarChar newValue) {
			// oldValue is not used; the returned flag comes straight from updateRqlStatement.
			return ((ExecuteRQLServiceTransformerNode) node).updateRqlStatement(newValue);
		}
	}
}
