package com.calnolio.common.ide.editor.develop.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.util.Manipulator;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.textarea.TextAreaManipulationType;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextArea;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.jetbrains.annotations.NotNull;

/**
 * Action triggered on an {@link EditableTextAreaAction} which manipulates selected text in some way
 * using the provided {@link Manipulator}.
 *
 */
public class TextManipulationEditorAction extends EditableTextAreaAction {

  private final TextManipulationActionType actionType;
  private final Manipulator<JTextArea> manipulator;

  /**
   * Standard constructor.
   *
   * @param ctx the IDE context.
   * @param actionType the type of this action.
   */
  public TextManipulationEditorAction(IDEContext ctx, TextManipulationActionType actionType) {
    // The enum constant name doubles as the action key, so renaming a constant changes the key
    // under which the action is registered.
    super(ctx, actionType.getActionKey(), Symbol.EDIT_16);

    this.actionType = actionType;
    // One manipulator is created per action and reused for every execution, so it must not keep
    // per-call state between invocations.
    this.manipulator = actionType.getManipulationType().createManipulator();
  }

  @Override
  @NotNull
  public UIText getShortDescription() {
    return actionType.getShortDescription();
  }

  @Override
  public UIText getLongDescription() {
    return actionType.getLongDescription();
  }

  @Override
  @NotNull
  public List<LNKeyStroke> getDefaultAccelerators() {
    return actionType.getDefaultAccelerators();
  }

  @Override
  protected void execute(ActionEvent e, @NotNull RSyntaxTextArea editor) {
    // Called only after the base class has confirmed the focused component is an editable
    // RSyntaxTextArea.
    manipulator.manipulate(editor);
  }


  // Inner types
  // --------------------------------------------------------------------------------------

  /**
   * Enum passed as parameter for the {@link TextManipulationEditorAction}, defines which type of
   * manipulation action is executed.
   */
  public enum TextManipulationActionType {

    /**
     * No accelerators are given here, so the default accelerator list for this action is empty.
     */
    DOUBLE_QUOTE(
        TextAreaManipulationType.DOUBLE_QUOTES,
        UIText.DE("Markierten Text mit \" \" umschließen"),
        UIText.DE("Markierten Text mit \" \" umschließen")
    ),

    SINGLE_QUOTE(
        TextAreaManipulationType.SINGLE_QUOTES,
        UIText.DE("Markierten Text mit ' ' umschließen"),
        UIText.DE("Markierten Text mit ' ' umschließen"),
        LNKeyStroke.MARK_AS_SINGLE_QUOTES
    ),

    BLOCK_COMMENT(
        TextAreaManipulationType.BLOCK_COMMENT,
        UIText.DE("Markierten Block als Kommentar (de-)aktivieren"),
        UIText.DE("Markierten Block als Kommentar (de-)aktivieren"),
        LNKeyStroke.MARK_AS_BLOCK_COMMENT,
        LNKeyStroke.create(KeyEvent.VK_DIVIDE, KeyEvent.SHIFT_MASK + Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
    ),

    LINE_COMMENT(
        TextAreaManipulationType.LINE_COMMENT,
        UIText.DE("Markierte Zeile(n) als Kommentar (de-)aktivieren"),
        UIText.DE("Markierte Zeile(n) als Kommentar (de-)aktivieren"),
        LNKeyStroke.create(KeyEvent.VK_DIVIDE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())
    );

    // Instance Attributes
    // ------------------------------------------------------------------------------------

    private final TextAreaManipulationType manipulationType;
    private final UIText shortDescription;
    private final UIText longDescription;
    private final List<LNKeyStroke> defaultAccelerators;

    /**
     * Standard constructor.
     *
     * @param manipulationType the type of text manipulation.
     * @param shortDescription the short action description, e.g. for use in a menu.
     * @param longDescription a more detailed long description.
     * @param defaultAccelerators zero or more {@link LNKeyStroke LNKeyStrokes} considered the
     *   default accelerators for an action.
     */
    TextManipulationActionType(
      final TextAreaManipulationType manipulationType,
      @NotNull final UIText shortDescription,
      @NotNull final UIText longDescription,
      final LNKeyStroke... defaultAccelerators) {
      this.manipulationType = manipulationType;
      this.shortDescription = shortDescription;
      this.longDescription = longDescription;
      // Arrays.asList gives a fixed-size list backed by the varargs array; callers cannot add or
      // remove entries. With no keystrokes passed it is an empty list, never null.
      this.defaultAccelerators = Arrays.asList(defaultAccelerators);
    }

    public TextAreaManipulationType getManipulationType() {
      return manipulationType;
    }

    @NotNull
    public UIText getShortDescription() {
      return shortDescription;
    }

    @NotNull
    public UIText getLongDescription() {
      return longDescription;
    }

    public List<LNKeyStroke> getDefaultAccelerators() {
      return defaultAccelerators;
    }

    public String getActionKey() {
      // Uses the constant name, so each type yields a distinct key.
      return this.name();
    }

  }

}
