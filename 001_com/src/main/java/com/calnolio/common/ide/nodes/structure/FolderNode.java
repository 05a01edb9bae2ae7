/*
 * Defines a plain folder node that groups project children and keeps no state of its own. Its
 * paste-reference ability comes from its parent when that parent is a ReferringNode, else it is
 * empty. Delete and duplicate are allowed only when every project child allows them.
 */
package com.calnolio.common.ide.nodes.structure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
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

public class FolderNode extends AbstractIDENode implements ReferringNode
{

	public FolderNode(IDEContext context, NewNodeConfigurationContainer config)
	{
		super(context, config);
	}

	public FolderNode(ImportHandler handler, Map<String, Data> properties)
	{
		super(handler, properties);
	}

	@Override
	public NodeID getNodeMetaInfoID()
	{
		return IDENodeMetaInfo.NODE_ID_FOLDER_NODE;
	}

	@NotNull
	@Override
	public NodeClassType getNodeClassType()
	{
		return NodeClassType.FOLDER;
	}

	@Override
	public EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility()
	{
		AbstractIDENode parent = getParent();
		return parent != null && parent instanceof ReferringNode ?
			((ReferringNode) parent).getReferringAbility() :
			EnumSet.noneOf(PasteReferenceAction.NodeAccessType.class);
	}

	/**
	 * Checks project children, unlike ContentFolderNode which checks content children. allMatch
	 * makes an empty folder always deletable.
	 */
	@Override
	public boolean isDeleteActionEnabled()
	{
		return getProjectChildren().stream().allMatch(ActivatableUserActionNode::isDeleteActionEnabled);
	}

	/**
	 * An empty folder can always be duplicated; any child that refuses blocks it.
	 */
	@Override
	public boolean isDuplicateElementEnabled()
	{
		return getProjectChildren().stream().allMatch(ActivatableUserActionNode::isDuplicateElementEnabled);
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
