/*
 * Creates either a JDBC data model table node or a data structure node from a DataRowMetaData, and
 * gives it one ColumnConfiguration per column. The two static factories differ only in the node
 * ID. createNewNode uses that ID to choose the node class, and finalizeCreation uses it to turn on
 * SQL and view support for data structure nodes only. The dataTypeKeys map links restricted
 * user-defined data types to the keys of existing data type nodes, so columns of those types point
 * at those nodes.
 */
package com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.datamodel.jdbc.JDBCDataModelTableNode;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.constraints.UnrestrictedDataConstraint;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;

// Creates a table or data structure node together with its column configuration.
class TableNodeCreator<T extends AbstractIDENode & TableDefinitionNode> extends CreateNodeAction.DefaultNodeCreator
{
	/**
	 * Looked up with each column's data type; a type with no entry leaves that column with the
	 * data type source its builder gave it.
	 */
	private final Map<UserDefinedDataType, DashboardDataKey> dataTypeKeys;

	private final NewNodeConfigurationContainer container;

	private TableNodeCreator(Map<UserDefinedDataType, DashboardDataKey> dataTypeKeys, DataRowMetaData dataRowMetaData, NodeID nodeId,
			NewNodeConfigurationContainer container)
	{
		super(IDENodeMetaInfo.getNodeMetaInfo(nodeId), container);
		this.dataTypeKeys = dataTypeKeys;
		this.dataRowMetaData = dataRowMetaData;
		this.container = container;
		this.nodeId = nodeId;
	}

	private final DataRowMetaData dataRowMetaData;
	/**
	 * Any ID other than the JDBC table ID makes createNewNode build an IDEDataStructureNode.
	 */
	private final NodeID nodeId;

	@Override
	public AbstractIDENode createNewNode(IDEContext ideContext)
	{
		if (IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_TABLE_NODE.equals(nodeId))
			return new JDBCDataModelTableNode(ideContext, container);
		else
			return new IDEDataStructureNode(ideContext, container);
	}

	// Build a column configuration for every one of the table's columns.
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void finalizeCreation(IDEContext ideContext, AbstractIDENode abstractIDENode)
	{
		// The cast is unchecked because T is erased; it relies on the node from createNewNode also
		// being a TableDefinitionNode.
		final T tableNode = (T)abstractIDENode;
		
		List<ColumnConfiguration> columnConfigs = new ArrayList<>(dataRowMetaData.getColumnCount());
		// One list serves every pass of the loop and goes to createUniqueIdentifier with each
		// column name, so all column identifiers are made against the same register.
		@SuppressWarnings("unchecked")
		ArrayList<String> identifierRegister = new ArrayList<>();
		// The double cast through the raw List turns the column list into List<DataColumn> without
		// a compile error; it is unchecked.
		for (final DataColumn dataColumn : (List<DataColumn>) (List) dataRowMetaData.getDataColumnList())
		{
			UserDefinedDataType dataType = dataColumn.getDataType();
			ColumnConfiguration columnConfig =
				ColumnConfiguration.createBuilder(dataColumn).setOwner(tableNode).build();
			columnConfig.setColumnIdentifier(
				InternalIDEUtil.createUniqueIdentifier(columnConfig.getColumnName(), identifierRegister));
			// Copies the primary key flag from the source column into the configuration.
			columnConfig.setPrimaryKeyColumn(Bool.valueOf(dataColumn.isPrimaryKey()));

			// Restricted data types reuse an already known data type node, if there is one.
			if (!(dataType.getConstraints() instanceof UnrestrictedDataConstraint))
			{
				// The map is keyed by the data type object, so a lookup succeeds only when the
				// column's type equals a stored key.
				DashboardDataKey key = dataTypeKeys.get(dataType);
				if (key != null)
				{
					// The data type node is searched from the project root node of the current IDE
					// panel.
					IDENode predefinedDataTypeNode = ideContext.getExternalAccessManager().getNodeResolver()
						.findNode((ProjectNode) ideContext.getIDEPanel().propRootNode().get(), key);
					// The assert runs only when assertions are enabled; otherwise a null result
					// goes straight on to setDataTypeSource.
					assert predefinedDataTypeNode != null;
					columnConfig.setDataTypeSource(ideContext, predefinedDataTypeNode);
				}
			}
			columnConfigs.add(columnConfig);
		}
		ColumnMetaData columnMetaData = new ColumnMetaData(columnConfigs);
		tableNode.setColumnMetaData(ideContext, columnMetaData);
		// The identity check tells whether the node kept this exact instance; if it did not, the
		// unused instance is killed.
		if (tableNode.getColumnMetaData() != columnMetaData)
			columnMetaData.kill(ideContext);
		// Both property changes go through the action handler as PropertyChangeActions instead of
		// direct setters.
		if (nodeId.equals(IDENodeMetaInfo.NODE_ID_DATA_STRUCTURE_NODE))
		{
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
				new PropertyChangeAction(ideContext, tableNode, "propertySQLSupported", Bool.TRUE));
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
				new PropertyChangeAction(ideContext, tableNode, "propertyViewSupported", Bool.TRUE));
		}
	}

	/**
	 * Each table node gets a fresh UUID and a name converted from tableName into an Identifier.
	 */
	static TableNodeCreator createTableNode(Map<UserDefinedDataType, DashboardDataKey> dataTypeKeys, String tableName, DataRowMetaData metaData)
	{
		NewNodeConfigurationContainer pNcc =
			NewNodeConfigurationContainer.createBuilder(IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_TABLE_NODE))
				.setUUID(DataUtils.createUUID()).setName((Identifier) Identifier.TYPE.convert((Data) VarChar.valueOf(tableName))).build();

		return new TableNodeCreator<>(dataTypeKeys, metaData, IDENodeMetaInfo.NODE_ID_JDBC_DATA_MODEL_TABLE_NODE, pNcc);
	}

	/**
	 * Same as createTableNode except for the node ID, which later decides both the node class and
	 * whether SQL and view support are set.
	 */
	static TableNodeCreator createDataStructureNode(Map<UserDefinedDataType, DashboardDataKey> dataTypeKeys, String tableName, DataRowMetaData metaData)
	{
		NewNodeConfigurationContainer pNcc = NewNodeConfigurationContainer.createBuilder(IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_DATA_STRUCTURE_NODE))
			.setUUID(DataUtils.createUUID())
			.setName((Identifier) Identifier.TYPE.convert((Data) VarChar.valueOf(tableName))).build();

		return new TableNodeCreator<>(dataTypeKeys, metaData, IDENodeMetaInfo.NODE_ID_DATA_STRUCTURE_NODE, pNcc);
	}
}
