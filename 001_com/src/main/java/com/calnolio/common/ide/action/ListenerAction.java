/*
 * Wraps an IDEActionListener as a user action: the constructor takes the small icon from the
 * listener's menu item symbol and the two key strokes from the accelerator manager's configuration
 * for the listener's action ID, and execute forwards the event to the listener unchanged.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.shortcuts.KeyStrokeConfiguration;
import com.calnolio.lisa.useraction.AbstractUserAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import ln.base_data.Data;
import ln.base_data.IconService;

import org.jetbrains.annotations.NotNull;

/**
 * User action delegating to an {@link IDEActionListener}, using its symbol and configured key strokes.
 */
class ListenerAction extends AbstractUserAction
{
  private final IDEActionListener listener;

  ListenerAction(IDEContext ctx, @NotNull Data icon, IDEActionListener listener)
  {
    super(ctx, icon);
    this.listener = listener;
    this.putValue(Action.SMALL_ICON, IconService.get().createIcon(listener.getMenuItemSymbol()));

    KeyStrokeConfiguration config = ctx.getAcceleratorManager().getKeyStrokeConfiguration(listener.getActionID());
    // Index 0 of the configuration feeds the main accelerator and index 1 the additional one.
    setAccelerator(config.getKeyStrokeOrNull(0));
    setAdditionalAccelerator(config.getKeyStrokeOrNull(1));
  }

  protected void execute(ActionEvent e)
  {
    listener.actionPerformed(e);
  }
}
