package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;

import org.jetbrains.annotations.Nullable;

/**
 * This interface is used to identify loyal nodes and their owners.
 * Loyal nodes belong to an owning ancestor node.
 */
public interface LoyalNode extends IDENode
{
	/**
	 * @param parentToCompare Parent that owns a particular node
	 * @return true, if the node is loyal to that parent
	 */
	boolean isLoyalToParent(AbstractIDENode parentToCompare);

	/**
	 * @return true, if loyalty ancestor holder exists
	 */
	boolean isLoyal();

	/**
	 * @return A tree ancestor to which a given loyal node is loyal; can be null
	 */
	@Nullable
	IDENode getLoyaltyOwner();
}
