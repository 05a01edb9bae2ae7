/*
 * Marks nodes that report which paste-reference access types may be used to reference them.
 */
package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;

import java.util.EnumSet;

public interface ReferenceableNode extends IDENode {

    EnumSet<PasteReferenceAction.NodeAccessType> getReferenceAbility();

}
