package com.calnolio.common.ide.editor.develop.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.AcceleratorScope;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.FocusManager;

import ln.base_data.other.Symbol;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.jetbrains.annotations.NotNull;

/**
 * Base class for all {@link AbstractIDEActionListener IDE actions} that only work on an editable
 * text area, like manipulating source code.
 *
 */
abstract class EditableTextAreaAction extends AbstractIDEActionListener {

  EditableTextAreaAction(final IDEContext ctx, final String actionKey, @NotNull final Symbol symbol) {
    super(ctx, actionKey, symbol);
  }

  @Override
  @NotNull
  public AcceleratorCategory getAcceleratorCategory() {
    return AcceleratorCategory.EDITOR;
  }

  @Override
  @NotNull
  public AcceleratorScope getAcceleratorScope() {
    return AcceleratorScope.DETAILS;
  }

  /**
   * Executes this action on an editable text area.
   *
   * @param e the action event.
   * @param editor the editor as input for this action.
   */
  protected abstract void execute(ActionEvent e, @NotNull RSyntaxTextArea editor);

  @Override
  protected final void execute(ActionEvent e) {
    // The permanent focus owner is used so an action invoked from a menu still targets the text
    // area that had focus.
    Component component = FocusManager.getCurrentManager().getPermanentFocusOwner();
    // Read-only or non-text components are silently ignored; subclasses never see them.
    if (isEditable(component)) {
      execute(e, (RSyntaxTextArea) component);
    }
  }

  protected boolean isEditable(Object component) {
    // The instanceof check also covers a null focus owner, which yields false.
    return component instanceof RSyntaxTextArea && ((RSyntaxTextArea) component).isEditable();
  }
}
