/*
 * Moves the block of lines covered by the selection down by one line. It does this by cutting the
 * line just below the block and reinserting it above the block. The editor action delegates to a
 * nested RecordableTextAction, which performs the whole move inside one atomic edit. A block that
 * already ends on the document's last line moves only when that last line is empty.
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
 * Editor action to move a selected code chunk down.
 */
public class MoveDownEditorAction extends EditableTextAreaAction {

    public static final String ACTION_KEY = "MOVE_DOWN";

    /**
     * Internal action that gets executed for moving selected line down
     */
    private final MoveDownTextAction moveDownAction;

    /**
     * Creates a new instance.
     *
     * @param context the IDE context
     */
    public MoveDownEditorAction(IDEContext context) {
        super(context, ACTION_KEY, Symbol.ARROW_DOWN_16);
        this.moveDownAction = new MoveDownTextAction("Move Down");
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Nach unten");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Verschiebt die aktuelle Zeile um eine Zeile nach unten.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.TRAVERSE_DOWN_WITH_CTRL_DOWN);
    }

    @Override
    protected void execute(ActionEvent e, @NotNull RSyntaxTextArea currentTextArea) {
        // Calls the nested action directly, so a BadLocationException surfaces as an
        // IllegalStateException.
        moveDownAction.actionPerformedImpl(e, currentTextArea);
    }

    /**
     * Internal class.
     */
    private static class MoveDownTextAction extends RecordableTextAction {

        /**
         * The name given here is also returned as the macro ID.
         */
        public MoveDownTextAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformedImpl(ActionEvent e, RTextArea textArea) {

            try {
                moveLinesDown(textArea);
            } catch (BadLocationException ble) {
                // Offsets are derived from the document's own line elements, so a bad location is
                // reported as an unchecked failure instead of being swallowed.
                throw new IllegalStateException(ble);
            }
        }

        @Override
        public String getMacroID() {
            return getName();
        }

        /**
         * Moves the currently selected lines down.
         *
         * @param textArea The text area to operate on.
         */
        private void moveLinesDown(RTextArea textArea) throws BadLocationException {

            // The removal and reinsertion below form one undoable edit; the finally block always
            // closes it, including on the early returns.
            textArea.beginAtomicEdit();
            try {
                Document doc = textArea.getDocument();
                Element map = doc.getDefaultRootElement();
                int lineStart = map.getElementIndex(textArea.getSelectionStart());
                int lineEnd = map.getElementIndex(textArea.getSelectionEnd());
                // Swaps the two line indices if the selection start lies on a later line than its
                // end, so that lineStart is always less than or equal to lineEnd.
                if (lineStart > lineEnd) {
                    lineStart = lineEnd;
                    lineEnd = map.getElementIndex(textArea.getSelectionStart());
                }

                // Check if bottom selected line is last line in document.
                int count = map.getElementCount();
                // If the block already ends on the last line, the move continues only when the
                // document has more than one line and that last line is empty, meaning its end
                // offset is just one past the previous line's end.
                if (lineEnd == count - 1) {
                    Element end = map.getElement(lineEnd);
                    if (count == 1 || (end.getEndOffset() != map.getElement(
                            lineEnd - 1).getEndOffset() + 1)) {
                        return;
                    }
                } else {
                    // The line below the block is the one that gets moved.
                    lineEnd++; // We'll be getting text to next line too.
                }
                // Marks whether the moved line is the document's final line, which has no newline
                // of its own.
                boolean last = lineEnd == count - 1;

                Element elem = map.getElement(lineEnd);
                int start = elem.getStartOffset();
                int end = elem.getEndOffset();
                // For the final line, the range is shifted back one position so that it takes the
                // newline ending the previous line. The target also moves up one line, because the
                // insertion happens at the end of that line.
                if (last) {
                    start--;
                    end--;
                    lineStart--;
                }
                String s = doc.getText(start, end - start);
                doc.remove(start, end - start);
                if (lineStart < 0) { // We of course prepend.
                    if (last) {
                        // Here s starts with the borrowed newline, which is moved to the end so
                        // the inserted text still forms one complete line.
                        doc.insertString(0, s.substring(1) + "\n",
                                null);
                    } else {
                        doc.insertString(0, s, null);
                    }
                } else {
                    // Find out where to insert the text (end of first line).
                    elem = map.getElement(lineStart);
                    // In the final-line case the text goes just before the newline of the line
                    // above the block; otherwise it goes at the start of the block's first line.
                    int loc = last ? elem.getEndOffset() - 1 : elem.getStartOffset();
                    doc.insertString(loc, s, null);
                }
            } finally {
                textArea.endAtomicEdit();
            }
        }

    }
}
