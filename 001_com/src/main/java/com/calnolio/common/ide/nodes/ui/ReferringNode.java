package com.calnolio.common.ide.nodes.ui;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;

import java.util.EnumSet;

/** An {@link IDENode} that supports "refer-to" operations
 *
 */
public interface ReferringNode extends IDENode
{
	/** The reference-ability of this node
	 * @return the allowed access-types
	 */
	EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility();
}
