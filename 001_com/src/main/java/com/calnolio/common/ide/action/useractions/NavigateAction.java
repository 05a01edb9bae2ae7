/*
 * Wraps an existing user action as an IDE action that navigates back or forward, with the
 * constructor's flag choosing the direction. The flag picks the action key, arrow icon and both
 * descriptions. The accelerators come from the wrapped action, running passes the event straight
 * to it, and menu items created here follow its enabled state.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.KeyStrokeConfiguration;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class NavigateAction extends AbstractIDEActionListener {

    public static final String NAVIGATE_BACK_ACTION_KEY = "ACTION_NAVIGATE_BACK";
    public static final String NAVIGATE_NEXT_ACTION_KEY = "ACTION_NAVIGATE_NEXT";

    /**
     * The wrapped action does the navigation and is the source of the accelerators and of the
     * enabled state.
     */
    private final AbstractUserAction action;
    private final boolean back;

    public NavigateAction(IDEContext context, AbstractUserAction action, boolean back) {
        // For example, back = true gives NAVIGATE_BACK_ACTION_KEY with the left arrow, and false
        // gives NAVIGATE_NEXT_ACTION_KEY with the right arrow.
        super(context, back ? NAVIGATE_BACK_ACTION_KEY : NAVIGATE_NEXT_ACTION_KEY, back ? Symbol.ARROW_LEFT_16 : Symbol.ARROW_RIGHT_16);
        this.action = action;
        this.back = back;
    }

    @NotNull
    @Override
    public AcceleratorCategory getAcceleratorCategory() {
        return AcceleratorCategory.GENERAL;
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return back ? UIText.DE("Zurück") : UIText.DE("Vorwärts");
    }

    @Override
    public UIText getLongDescription() {
        return back ? UIText.DE("Springt zum vorherigen Element.") : UIText.DE("Springt zum nächsten Element.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        List<LNKeyStroke> defaultAccelerators = new ArrayList<>();
        // The wrapped action's main accelerator always comes first. The additional one is appended
        // only when present, so the list holds one or two keystrokes.
        defaultAccelerators.add(action.getAccelerator());

        LNKeyStroke additionalAccelerator = action.getAdditionalAccelerator();
        if (additionalAccelerator != null) {
            defaultAccelerators.add(additionalAccelerator);
        }

        return defaultAccelerators;
    }

    @Override
    public JMenuItem doCreateMenuItem(KeyStrokeConfiguration configuration) {
        JMenuItem menuItem = super.doCreateMenuItem(configuration);
        // Each call registers another listener on the wrapped action. Only "enabled" changes are
        // copied onto this menu item, and every other property is ignored.
        action.addPropertyChangeListener(event -> {
            if (event.getPropertyName().equals("enabled")) {
                // The cast relies on the "enabled" property carrying a Boolean as its new value.
                menuItem.setEnabled((Boolean) event.getNewValue());
            }
        });

        return menuItem;
    }

    @Override
    protected void execute(ActionEvent event) {
        action.actionPerformed(event);
    }
}
