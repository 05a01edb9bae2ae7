/*
 * Creates a JDBC table relation node under a given JDBC data model node and links its parent and
 * child tables. createRelationNode puts the relation name, the future parent and a fresh UUID into
 * the configuration container. parentKey and childKey are turned into nodes through dataKeys only
 * in finalizeCreation, so both table nodes must be findable from the project root by the time that
 * method runs.
 */
package com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelNode;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCTableRelationNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;

import calnolio.api.dashboard.data.DashboardDataKey;

class TableRelationNodeCreator extends CreateNodeAction.DefaultNodeCreator
{
	private final NewNodeConfigurationContainer container;
	/**
	 * Holds the map by reference and reads it only in finalizeCreation, so entries added after
	 * createRelationNode are still seen.
	 */
	private final Map<String, DashboardDataKey> dataKeys;
	private final String parentKey;
	private final String childKey;

	private TableRelationNodeCreator(String parentKey, String childKey, Map<String, DashboardDataKey> dataKeys, NewNodeConfigurationContainer container)
	{
		super(IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_TABLE_RELATION_NODE), container);
		this.container = container;
		this.dataKeys = dataKeys;
		this.parentKey = parentKey;
		this.childKey = childKey;
	}

	@Override
	public AbstractIDENode createNewNode(IDEContext ideContext)
	{
		return new JDBCTableRelationNode(ideContext, container);
	}

	@Override
	public void finalizeCreation(IDEContext ideContext, AbstractIDENode abstractIDENode)
	{
		// Both lookups search from the project root node of the current IDE panel; a key missing
		// from dataKeys hands null to findNode as the key.
		TableDefinitionNode parentNode = (TableDefinitionNode) ideContext.getExternalAccessManager().getNodeResolver().findNode((ProjectNode) ideContext.getIDEPanel().propRootNode().get(), dataKeys.get(parentKey));
		TableDefinitionNode childNode = (TableDefinitionNode) ideContext.getExternalAccessManager().getNodeResolver().findNode((ProjectNode) ideContext.getIDEPanel().propRootNode().get(), dataKeys.get(childKey));
		// The relationship object comes from the new node itself, which finalizeCreation assumes
		// is a JDBCTableRelationNode.
		JDBCTableRelationNode.JDBCTableRelationship tableRelationship = ((JDBCTableRelationNode)abstractIDENode).getTableRelationship();
		// Each table is set together with the node resolver and the IDE context.
		tableRelationship.setParentTable(ideContext.getExternalAccessManager().getNodeResolver(), parentNode, ideContext);
		tableRelationship.setChildTable(ideContext.getExternalAccessManager().getNodeResolver(), childNode, ideContext);
	}

	static TableRelationNodeCreator createRelationNode(String relationName, String parentKey, String childKey, Map<String, DashboardDataKey> dataKeys,
		JDBCDataModelNode parent)
	{
		NewNodeConfigurationContainer pNcc =
			NewNodeConfigurationContainer.createBuilder(IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_TABLE_RELATION_NODE))
				.setName((Identifier) Identifier.TYPE.convert((Data) VarChar.valueOf(relationName)))
				.setFutureParent(parent)
				.setUUID(DataUtils.createUUID()).build();
		return new TableRelationNodeCreator(parentKey, childKey, dataKeys, pNcc);
	}
}
