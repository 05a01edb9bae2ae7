package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;

/**
 * Interface for nodes that can be activated or deactivated. (Activation depends on the parents'
 * state.)
 */
public interface DeactivatableElement
{
  /**
   * Key under which the deactivated state is written in HTTP output.
   */
  public static final String HTTP_OUTPUT_KEY_DEACTIVATED = "Deactivated";

  /**
   * Returns true, if the implementing object is neither set deactive nor an explicit parent is set
   * deactive.
   * 
   * @return true if the objects parents and the object itself are activated.
   */
  boolean isActivated();

  /**
   * Updates the active state of the node.
   * 
   * @param newActiveState the newly desired active state
   * @param dctx execution context
   * @param undoable if the operation should be internally undoable
   */
  void setActive(boolean newActiveState, DOMExecutionContext dctx, boolean undoable);

  /**
   * @return true, if the Activate/deactivate action causes loss of data, false otherwise.
   */
  boolean dataLossWhenDeactivated(DOMExecutionContext dctx);
}
