/*
 * Binds the shared dependent-statement behavior to the SQL node meta info ID and its configuration
 * tabs. QueryProviderNode.getStatementToUse picks such a child's statement when the child is valid
 * and its dependency is true.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.provider.SQLDependentStatementConfigTab;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

public class SQLDependentStatementNode extends DependentStatementNode {

	public SQLDependentStatementNode(IDEContext context, NewNodeConfigurationContainer creationContainer) {
		super(context, creationContainer);
	}

	public SQLDependentStatementNode(ImportHandler importHandler, Map<String, Data> predefVals) {
		super(importHandler, predefVals);
	}

	/**
	 * Registers the parent's property operations first, then the SQL dependent-statement config
	 * tab and the description tab under this node's ID.
	 */
	public static void initEditControllerProperties() {
		DependentStatementNode.initEditControllerProperties();

		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_SQL_DEPENDENT_QUERY_NODE,
			SQLDependentStatementConfigTab.TAB_META_INFO,
			IDEDescriptionTab.TAB_META_INFO
		);
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		// Returns the same ID that the tabs are registered under in initEditControllerProperties.
		return IDENodeMetaInfo.NODE_ID_SQL_DEPENDENT_QUERY_NODE;
	}
}
