/*
 * Turns a user activation into an IDEAction. `execute` asks the subclass for an action through
 * `createIDEAction` and, if it gets one, passes it with the UI context to the context's action
 * handler.
 */
package com.calnolio.common.ide.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.lisa.useraction.AbstractUserAction;

import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

abstract class IDEActionUserAction extends AbstractUserAction {

    private final IDEContext context;

    public IDEActionUserAction(IDEContext context, @NotNull Data text, @NotNull Symbol symbol) {
        super(context, text, symbol);
        this.context = context;
    }

    @Override
    public IDEContext getUIContext() {
        return context;
    }

    protected final void execute(ActionEvent e) {
        IDEAction action = createIDEAction();
        // A null action means nothing runs. SortNodesUserAction, for example, returns null when
        // its dialog is cancelled.
        if (action != null) {
            context.getActionHandler().executeAction(getUIContext(), action);
        }
    }

    protected abstract IDEAction createIDEAction();
}
