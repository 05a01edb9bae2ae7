/*
 * Duplicates the line holding the caret by reading its text and inserting a copy directly after
 * it. No key stroke is bound by default.
 */
package com.calnolio.common.ide.editor.develop.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_log.Logger;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.jetbrains.annotations.NotNull;

/**
 * Editor action to duplicate line at current position
 */
public class DuplicateLineEditorAction extends EditableTextAreaAction {

    public static final String ACTION_KEY = "DUPLICATE_LINE";

    /**
     * Creates a new instance.
     *
     * @param context the IDE context
     */
    public DuplicateLineEditorAction(IDEContext context) {
        super(context, ACTION_KEY, Symbol.COPY_16);
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Zeile duplizieren");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Dupliziert die aktuelle fokussierte Zeile.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        // An empty list means no key stroke triggers this action unless one is assigned elsewhere.
        return Collections.emptyList();
    }

    @Override
    protected void execute(ActionEvent e, @NotNull RSyntaxTextArea currentTextArea) {
        String contentToCopy = null;
        try {
            // Reads from the start of the caret's line up to its end offset, so the copied text
            // includes the trailing newline whenever the line has one.
            contentToCopy = currentTextArea.getDocument().getText(currentTextArea.getLineStartOffsetOfCurrentLine(),
                                                           currentTextArea.getLineEndOffsetOfCurrentLine() - currentTextArea.getLineStartOffsetOfCurrentLine());

            // The last line has no newline of its own, so one is prepended to start the copy on a
            // new line. For example, with lines "a\n" and "b" and the caret on "b", the copied
            // text is "b" and "\nb" is inserted, giving "a\nb\nb".
            String insertBefore = contentToCopy.endsWith("\n") ? "" : "\n";
            currentTextArea.insert(insertBefore + contentToCopy, currentTextArea.getLineEndOffsetOfCurrentLine());
        } catch (BadLocationException ex) {
            // A bad offset is only logged; the action ends without rethrowing and nothing is
            // inserted.
            Logger.fatal(ex);
        }
    }
}
