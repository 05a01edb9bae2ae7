/*
 * Defines a content folder node that groups content children in the tree and has no state of its
 * own. Its paste-reference ability is taken from its parent, and it allows delete or duplicate
 * only when every content child does. It also builds its own tree item, wired to the
 * structure-node editor.
 */
package com.calnolio.common.ide.nodes.structure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.editor.tree.component.builder.StructureNodeEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.ReferringNode;
import com.calnolio.common.ide.useractions.ActivatableUserActionNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.EnumSet;
import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class ContentFolderNode extends AbstractIDENode implements ReferringNode, TreeItemBuilder
{
	public ContentFolderNode(IDEContext context, NewNodeConfigurationContainer config)
	{
		super(context, config);
	}

	public ContentFolderNode(ImportHandler handler, Map<String, Data> properties)
	{
		super(handler, properties);
	}

	@NotNull
	@Override
	public NodeTreeItem buildTree(@NotNull final IDEContext context,
		final IDETreeItem previousIDETreeItem, @NotNull final AbstractIDENode node)
	{
		NodeTreeItem treeItem = new NodeTreeItem(context, node);
		treeItem.setComponentBuilder(StructureNodeEditorBuilder.DEFAULT);
		return treeItem;
	}

	@Override
	public NodeID getNodeMetaInfoID()
	{
		return IDENodeMetaInfo.NODE_ID_CONTENT_FOLDER_NODE;
	}

	@NotNull
	@Override
	public NodeClassType getNodeClassType()
	{
		return NodeClassType.FOLDER;
	}

	/**
	 * Asks the parent for its ability only when the parent is itself a ReferringNode, so nested
	 * folders pass it on up the chain; otherwise no access type is allowed.
	 */
	@Override
	public EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility()
	{
		AbstractIDENode parent = getParent();
		return parent instanceof ReferringNode ? ((ReferringNode) parent).getReferringAbility() : EnumSet.noneOf(PasteReferenceAction.NodeAccessType.class);
	}

	/**
	 * allMatch is true on an empty stream, so an empty folder can always be deleted. One child
	 * that refuses blocks the whole folder.
	 */
	@Override
	public boolean isDeleteActionEnabled()
	{
		return getContentChildren().stream().allMatch(ActivatableUserActionNode::isDeleteActionEnabled);
	}

	/**
	 * Same rule as delete: every content child must allow duplication, and an empty folder does.
	 */
	@Override
	public boolean isDuplicateElementEnabled()
	{
		return getContentChildren().stream().allMatch(ActivatableUserActionNode::isDuplicateElementEnabled);
	}

	@Override
	public boolean inUse()
	{
		return true;
	}

	@Override
	protected void doKill(final IDEContext context)
	{
		// keine besonderen Maßnahmen erforderlich
	}

	/**
	 * Nothing is stored beyond what the base class writes, so both constructors need no extra
	 * keys.
	 */
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties)
	{
		//		No relevant properties to store
	}

	@Override
	protected void doValidate(ValidationResult validationResult,
		final IDEExternalAccessManager externalAccessManager)
	{
	}

}
