/*
 * Wraps the RSyntaxTextArea library's insert-break action, bound by default to Enter, as an IDE
 * editor action. The new line is inserted inside an atomic edit, so everything the library action
 * changes is undone in a single step.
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
import org.fife.ui.rsyntaxtextarea.RSyntaxTextAreaEditorKit;
import org.jetbrains.annotations.NotNull;

/**
 * Editor action to insert a line break
 */
public class InsertBreakEditorAction extends EditableTextAreaAction {

    public static final String ACTION_KEY = "INSERT_BREAK";
    /**
     * One library action is created per editor action and reused on every Enter press, working on
     * whichever text area is passed in.
     */
    private final RSyntaxTextAreaEditorKit.InsertBreakAction insertBreakAction;

    /**
     * Creates a new instance.
     *
     * @param context the IDE context
     */
    public InsertBreakEditorAction(IDEContext context) {
        super(context, ACTION_KEY, Symbol.NIL);
        this.insertBreakAction = new RSyntaxTextAreaEditorKit.InsertBreakAction();
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Zeile einfügen");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Neue Zeile einfügen");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.ENTER);
    }

    @Override
    protected void execute(ActionEvent e, @NotNull RSyntaxTextArea currentTextArea) {
        // Groups the library's changes into one undoable edit; the finally block closes the group
        // even if the action throws.
        currentTextArea.beginAtomicEdit();

        try {
            insertBreakAction.actionPerformedImpl(e, currentTextArea);
        } finally {
            currentTextArea.endAtomicEdit();
        }
    }
}
