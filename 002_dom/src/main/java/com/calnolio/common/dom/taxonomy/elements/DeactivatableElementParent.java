/*
 * Lets a node expose and change a RuleActivationHandler ActiveState, with setActiveState taking an
 * execution context.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.DOMNode;

public interface DeactivatableElementParent extends DOMNode
{
  RuleActivationHandler.ActiveState getActiveState();

  void setActiveState(RuleActivationHandler.ActiveState activeState, DOMExecutionContext dctx);
}
