/*
 * Registers a redo command with its icon, German texts and default redo shortcut, and forwards
 * execution to the shared action handler.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.action.DefaultIDEActionHandler;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Marks an action which will redo the last undo.
 */
public class RedoAction extends AbstractIDEActionListener {
  /**
   * Key under which this action is registered and looked up.
   */
  public static final String ACTION_KEY = "ACTION_REDO";

  /**
   * Handler whose redoNextAction performs the actual redo; this action holds no redo state of its
   * own.
   */
  private DefaultIDEActionHandler actionHandler;

  public RedoAction(DefaultIDEActionHandler actionHandler, IDEContext ideContext) {
    // Registered under ACTION_KEY with the 16-pixel redo symbol.
    super(ideContext, ACTION_KEY, Symbol.REDO_16);
    this.actionHandler = actionHandler;
  }

  @NotNull
  @Override
  public UIText getShortDescription() {
    return UIText.DE("Wiederherstellen");
  }

  @Override
  public UIText getLongDescription() {
    return UIText.DE("Stellt die letzte Änderung wieder her.");
  }

  @Override
  @NotNull
  public AcceleratorCategory getAcceleratorCategory() {
    return AcceleratorCategory.GENERAL;
  }

  @Override
  @NotNull
  public List<LNKeyStroke> getDefaultAccelerators() {
    // Exactly one default shortcut, the standard redo keystroke.
    return Collections.singletonList(LNKeyStroke.REDO);
  }

  @Override
  protected void execute(ActionEvent e) {
    // Passes the IDE context so the handler redoes the next action within that context.
    actionHandler.redoNextAction(getIDEContext());
  }
}
