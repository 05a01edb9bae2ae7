/*
 * Wraps the RSyntaxTextArea library's delete-line action as an IDE editor action, bound by default
 * to the delete-line key stroke. The deletion runs inside an atomic edit, so it is undone in a
 * single step.
 */
package com.calnolio.common.ide.editor.develop.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextAreaEditorKit;
import org.jetbrains.annotations.NotNull;

/**
 * Editor action to delete line at current position
 */
public class DeleteLineEditorAction extends EditableTextAreaAction {

    public static final String ACTION_KEY = "REMOVE_LINE";
    /**
     * One library action is created per editor action and reused on every execution; it works on
     * whichever text area is passed in.
     */
    private final RTextAreaEditorKit.DeleteLineAction deleteLineAction;

    /**
     * Creates a new instance.
     *
     * @param context the IDE context
     */
    public DeleteLineEditorAction(IDEContext context) {
        super(context, ACTION_KEY, Symbol.DELETE_16);
        this.deleteLineAction = new RTextAreaEditorKit.DeleteLineAction();
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Zeile(n) löschen");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Entfernt die aktuell selektierten Zeilen.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.DELETE_LINE);
    }

    @Override
    protected void execute(ActionEvent e, @NotNull RSyntaxTextArea currentTextArea) {
        // beginAtomicEdit and endAtomicEdit group all changes into one undoable edit. The finally
        // block ensures the group is closed even if the delete throws; otherwise the area would be
        // left inside an open atomic edit.
        currentTextArea.beginAtomicEdit();

        try {
            deleteLineAction.actionPerformedImpl(e, currentTextArea);
        } finally {
            currentTextArea.endAtomicEdit();
        }
    }
}
