/*
 * Sets the IDE's user mode to global when run. It registers under its own action key with a
 * user-group symbol in the general accelerator category, and offers the execute-task keystroke as
 * its default shortcut. Running it does not depend on the event or on any selection: each run
 * calls the context's user-defined configuration manager with the global mode.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class GlobalUserModeAction extends AbstractIDEActionListener {

    public static final String ACTION_KEY = "ACTION_GLOBAL_USER_MODE";

    /**
     * The context is also kept here, beside the superclass copy, so execute can reach the
     * configuration manager through it directly.
     */
    private final IDEContext context;

    public GlobalUserModeAction(IDEContext context) {
        super(context, ACTION_KEY, Symbol.USER_GROUP);
        this.context = context;
    }

    @NotNull
    @Override
    public AcceleratorCategory getAcceleratorCategory() {
        return AcceleratorCategory.GENERAL;
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Benutzermodus Global");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Benutzermodus auf Global setzen.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.EXECUTE_TASK);
    }

    @Override
    protected void execute(ActionEvent event) {
        // The mode is set on every run without checking the current mode, so a repeated run sets
        // global again.
        context.getUserDefinedConfigurationManager().setUserMode(UserMode.GLOBAL);
    }

}
