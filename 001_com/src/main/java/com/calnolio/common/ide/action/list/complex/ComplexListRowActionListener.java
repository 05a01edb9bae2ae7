package com.calnolio.common.ide.action.list.complex;

import com.calnolio.common.ide.IDEContext;

/**
 *
 * If you use the {@link ComplexListRowActionFactory} to create an {@link AbstractComplexListRowAction} this gives a hook to get informed about the changes.
 *
 */
public interface ComplexListRowActionListener<T>
{
  /**
   * Enumerates the three possible changes an action executed on the complex row list can cause.
   */
  enum ActionType
  {
    ADDED,
    CHANGED,
    REMOVED
  }

  /**
   * Informs a change has occurred at a concrete entry of the complex row list.
   *
   * @param ctx IDEContext
   * @param action The triggered {@link ActionType}.
   * @param oldRow The persistent representation of the row before the change, or null if there was none.
   * @param newRow The persistent representation of the row after the change, or null if there is none.
   */
  void complexListRowChanged(IDEContext ctx, ActionType action, T oldRow, T newRow);
}
