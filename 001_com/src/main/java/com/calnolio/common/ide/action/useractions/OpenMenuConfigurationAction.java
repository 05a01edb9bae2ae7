/*
 * Opens the menu configuration dialog for the action's IDE context, under the general shortcut
 * category and with a toolbox icon. It has no default keyboard accelerator, and it runs on a plain
 * action event, with no dependence on the explorer selection.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.menu.MenuConfigurationDialogCreator;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class OpenMenuConfigurationAction extends AbstractIDEActionListener {

    public static final String ACTION_KEY = "ACTION_CONFIGURE_MENU";

    public OpenMenuConfigurationAction(IDEContext ideContext) {
        // The action key and icon passed here register the action with the base listener.
        super(ideContext, ACTION_KEY, Symbol.TOOLBOX_16);

    }

    @NotNull
    @Override
    public AcceleratorCategory getAcceleratorCategory() {
        return AcceleratorCategory.GENERAL;
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Einstellungen");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Öffnet den Dialog 'Einstellungen'.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.emptyList();
    }

    @Override
    protected void execute(ActionEvent event) {
        // Each execution opens a new dialog for the context; no state is kept between runs.
        MenuConfigurationDialogCreator.showDialog(getIDEContext());
    }
}
