/*
 * Binds the undo command to the IDE's action framework. It supplies the key, icon, category,
 * German labels and default shortcut. When executed, it hands the IDE context to the shared action
 * handler, which performs the rollback itself.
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
 * Handling action events triggered by the shortcut keys of the user
 * for undoing (rolling back) the last step.
 */
public class UndoAction extends AbstractIDEActionListener {

    /** The key of the undo user action. */
    public static final String ACTION_KEY = "ACTION_UNDO";

    /**
     * Shared handler that owns the undo behaviour; this action only forwards to it.
     */
    private DefaultIDEActionHandler actionHandler;

    public UndoAction(DefaultIDEActionHandler actionHandler, IDEContext ideContext) {
        // Registers under ACTION_KEY with the 16-pixel undo symbol as its icon.
        super(ideContext, UndoAction.ACTION_KEY, Symbol.UNDO_16);
        this.actionHandler = actionHandler;
    }

    @Override
    @NotNull
    public AcceleratorCategory getAcceleratorCategory() {
        return AcceleratorCategory.GENERAL;
    }

    @Override
    @NotNull
    public UIText getShortDescription() {
        return UIText.DE("R\u00fcckg\u00e4ngig");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Macht die letzte \u00c4nderung r\u00fcckg\u00e4ngig.");
    }

    @Override
    @NotNull
    public List<LNKeyStroke> getDefaultAccelerators() {
        // There is exactly one default shortcut, and the returned list is immutable, so callers
        // cannot add to it.
        return Collections.singletonList(LNKeyStroke.UNDO_2);
    }

    @Override
    protected void execute(final ActionEvent e) {
        // Passes the context held by the action rather than anything taken from the event, so the
        // event itself is not consulted.
        actionHandler.undoLastAction(getIDEContext());
    }
}
