package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.lisa.widgets.table.LNCellFormat;

/**
 * A node that is activatable via a parental/owning relation
 * and might choose to affect/propagate the state of this activation.
 */
public interface ImplicitlyActivatableNode extends IDENode
{
	/**
	 * Checks, if the closest activatable ancestor is activated.
	 * <br>Returns true, if there is no such ancestor
	 * @param node the node whose ancestors to check
	 * @return true, if there is no ancestor activatable or the closest ancestor is activated. false otherwise
	 */
	static boolean isAncestorActivated(IDENode node)
	{
		// A root node has no ancestors at all, so it counts as activated.
		if (node.getParent() == null)
			return true;

		IDENode ancestor = node;
		// Walks upward and stops at the first activatable ancestor; any further ancestors are
		// never consulted.
		while ((ancestor = ancestor.getParent()) != null)
		{
			if (ancestor instanceof ImplicitlyActivatableNode)
				return ((ImplicitlyActivatableNode) ancestor).isActivated();
		}
		return true;
	}

	/**
	 * <b>Implicitly</b> activated node = activated via active ancestor
	 * @return true, if the closest activatable ancestor is activated or there is none
	 */
	default boolean isActivated()
	{
		// The ancestor's own isActivated may recurse further up, so activation chains through
		// every activatable ancestor.
		return isAncestorActivated(this);
	}

	default void implicitActivationStateChanged(IDEContext ideContext)
	{
		// A change of implicit activation only schedules a validation of this node.
		ideContext.getNodeManager().scheduleValidation(this);
	}

	/**
	 * Creates a format to display a deactivated row.
	 * @param baseFormat format to use as basis
	 * @return a clone of given format with settings changed to signal a deactivated row
	 */
	default LNCellFormat createDeactivatedRowFormat(LNCellFormat baseFormat)
	{
		// Works on a clone so the shared base format is left unchanged.
		LNCellFormat lineFormat = baseFormat.cloneFormat();
		lineFormat.setStrikeThrough(true);
		return lineFormat;
	}
}
