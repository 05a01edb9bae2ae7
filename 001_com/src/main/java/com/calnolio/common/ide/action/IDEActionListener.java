package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.AcceleratorScope;
import com.calnolio.common.ide.shortcuts.KeyStrokeConfiguration;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * A UI action that can be shown as a menu item, a toolbar component or accelerators. getActionID
 * must be unique.
 */
public interface IDEActionListener extends ActionListener {

    /**
     *
     * @return a unique id used to identify the action.
     *
     */
    @NotNull
    String getActionID();

    @NotNull
    AcceleratorCategory getAcceleratorCategory();

    @NotNull
    default UIText getSubCategoryName() {return UIText.NIL;}

    @NotNull
    default AcceleratorScope getAcceleratorScope() {return AcceleratorScope.IDE;}

    /**
     *
     * @return a short description of the action (used for menu item UI labels).
     *
     */
    @NotNull
    UIText getShortDescription();

    /**
     * Unlike the short description, this one is not marked NotNull.
     */
    UIText getLongDescription();

    /**
     *
     * @return the image symbol used for menu items.
     */
    @NotNull
    Symbol getMenuItemSymbol();

    /**
     *
     * @return a list of default accelerator keys for this action.
     */
    @NotNull
    List<LNKeyStroke> getDefaultAccelerators();

    Component createToolbarComponent(IDEContext context);

    /**
     * Creates a new menu item for this action.
     * @param configuration The accelerator configuration, so the accelerators of this listener can be changed later.
     * @return the created menu item
     */
    JMenuItem createMenuItem(KeyStrokeConfiguration configuration);

    UserAction createUserAction();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    /**
     * Hook called with an event before it is handled; by default it does nothing.
     */
    default void update(@NotNull IDEActionEvent event) {
    }
}
