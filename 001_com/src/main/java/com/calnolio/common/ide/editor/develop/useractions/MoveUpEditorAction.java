/*
 * Moves the block of lines covered by the selection up by one line. It does this by cutting the
 * line just above the block and reinserting it after the block. The editor action delegates to a
 * nested RecordableTextAction, which performs the move inside one atomic edit. A block starting on
 * the first line moves only when that first line is empty.
 */
package com.calnolio.common.ide.editor.develop.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.RecordableTextAction;
import org.jetbrains.annotations.NotNull;

/**
 * Editor action to move a selected code chunk up.
 */
public class MoveUpEditorAction extends EditableTextAreaAction {

    public static final String ACTION_KEY = "MOVE_UP";

    /**
     * Internal action that gets executed for moving selected line up
     */
    private final MoveUpTextAction moveUpAction;

    /**
     * Creates a new instance.
     *
     * @param context the IDE context
     */
    public MoveUpEditorAction(IDEContext context) {
        super(context, ACTION_KEY, Symbol.ARROW_UP_16);
        this.moveUpAction = new MoveUpTextAction("Move up");
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Nach oben");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Verschiebt die aktuelle Zeile um eine Zeile nach oben.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.TRAVERSE_UP_WITH_CTRL_DOWN);
    }

    @Override
    protected void execute(ActionEvent e, @NotNull RSyntaxTextArea currentTextArea) {
        // Calls the nested action directly, so a BadLocationException surfaces as an
        // IllegalStateException.
        moveUpAction.actionPerformedImpl(e, currentTextArea);
    }

    /**
     * Internal class.
     */
    private static class MoveUpTextAction extends RecordableTextAction {

        public MoveUpTextAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformedImpl(ActionEvent e, RTextArea textArea) {

            try {
                moveLinesUp(textArea);
            } catch (BadLocationException ble) {
                throw new IllegalStateException(ble);
            }
        }

        @Override
        public String getMacroID() {
            return getName();
        }

        /**
         * Moves the currently selected line up.
         *
         * @param textArea The text area to operate on.
         */
        private void moveLinesUp(RTextArea textArea) throws BadLocationException {
            textArea.beginAtomicEdit();
            try {
                Document doc = textArea.getDocument();
                Element map = doc.getDefaultRootElement();
                int lineStart = map.getElementIndex(textArea.getSelectionStart());
                int lineEnd = map.getElementIndex(textArea.getSelectionEnd());
                // Swaps the two line indices if the selection start lies on a later line than its
                // end, so that lineStart is less than or equal to lineEnd.
                if (lineStart > lineEnd) {
                    lineStart = lineEnd;
                    lineEnd = map.getElementIndex(textArea.getSelectionStart());
                }
                // A selection lying wholly on the first line has nothing above it to swap with.
                if (lineStart == 0 && lineEnd == 0) {
                    return;
                }
                if (lineStart == 0) { // Only continue if the first line is empty.
                    Element end = map.getElement(lineStart);
                    if (end.getEndOffset() != 1) {
                        return;
                    }
                } else {
                    // The line above the block is the one that gets moved.
                    lineStart--; // We'll be getting text of previous line.
                }

                Element elem = map.getElement(lineStart);
                int start = elem.getStartOffset();
                int end = elem.getEndOffset();
                // The cut text includes the line's trailing newline.
                String s = doc.getText(start, end - start);
                doc.remove(start, end - start);
                // After the removal every line shifts up by one, so lineEnd - 1 is now the block's
                // last line. For example, with "A\nB\nC" and the caret on B, s is "A\n", the
                // document becomes "B\nC", and insertion at offset 2 gives "B\nA\nC".
                elem = map.getElement(lineEnd - 1);
                end = elem.getEndOffset();
                // An end offset past the document length means the block ends on the final line. A
                // newline is appended first and the one from s is dropped, so "A\nB" with the
                // caret on B becomes "B\nA".
                if (end > doc.getLength()) { // Last line.
                    doc.insertString(doc.getLength(), "\n", null);
                    if (s.endsWith("\n")) {
                        s = s.substring(0, s.length() - 1);
                    }
                }
                // Inserts the cut line directly after the block's last line.
                doc.insertString(end, s, null);
            } finally {
                textArea.endAtomicEdit();
            }
        }

    }
}
