/*
 * Creates a table index node from a TableIndexDefinition. The static factory createIndexNode
 * builds a configuration container named after the definition and passes it to the private
 * constructor. createNewNode makes a TableIndexNode from that container. finalizeCreation casts
 * the node it gets back to TableIndexNode, sets its uniqueness and replaces its index columns with
 * the definition's.
 */
package com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.datamodel.jdbc.TableIndexNode;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;

@SuppressWarnings("rawtypes")
class TableIndexNodeCreator extends CreateNodeAction.DefaultNodeCreator
{
	private final NewNodeConfigurationContainer container;

	private final TableIndexDefinition definition;

	private TableIndexNodeCreator(TableIndexDefinition definition, NewNodeConfigurationContainer container)
	{
		super(IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_TABLE_INDEX_NODE), container);
		this.container = container;
		this.definition = definition;
	}

	@Override
	public AbstractIDENode createNewNode(IDEContext ideContext)
	{
		return new TableIndexNode(ideContext, container);
	}

	@Override
	public void finalizeCreation(IDEContext ideContext, AbstractIDENode abstractIDENode)
	{
		TableIndexNode indexNode = (TableIndexNode)abstractIDENode;
		indexNode.setUnique(Bool.valueOf(definition.isUnique()));
		// Clearing first leaves the node with only the definition's columns, in the definition's
		// order, whatever columns the node started with.
		indexNode.getIndexColumns().clear();
		// addAll copies references, so the node and the definition share the same IndexColumn
		// objects.
		indexNode.getIndexColumns().addAll(definition.getColumns());
	}

	static TableIndexNodeCreator createIndexNode(TableIndexDefinition definition)
	{
		// The name goes through VarChar and Identifier.TYPE.convert, with a cast, to get the
		// Identifier that setName takes.
		NewNodeConfigurationContainer pNcc =
			NewNodeConfigurationContainer.createBuilder(IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_TABLE_INDEX_NODE))
				.setName((Identifier) Identifier.TYPE.convert((Data) VarChar.valueOf(definition.getName()))).build();
		return new TableIndexNodeCreator(definition, pNcc);
	}

}
