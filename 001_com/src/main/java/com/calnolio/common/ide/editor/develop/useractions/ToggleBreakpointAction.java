/*
 * Registers an editor-category action in the details scope with Ctrl+F8 as its default shortcut.
 * When run, it asks ComponentDataProvider for the BREAKPOINT_SUPPORT data of the component that
 * holds permanent focus and toggles a breakpoint there. Unlike the editable-text-area actions, it
 * does not require an RSyntaxTextArea, so any component that provides this data can take part.
 */
package com.calnolio.common.ide.editor.develop.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.editor.ComponentDataProvider;
import com.calnolio.common.ide.editor.DataKey;
import com.calnolio.common.ide.editor.develop.BreakpointSupport;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.AcceleratorScope;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.FocusManager;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Toggles a breakpoint, a marker which causes the execution to stop in debug mode, on the
 * currently focused component that supports breakpoints.
 */
public class ToggleBreakpointAction extends AbstractIDEActionListener {

    /**
     * The action key used as unique identification of this action.
     */
    public final static String ACTION_KEY = "ACTION_TOGGLE_BREAKPOINT";

    /**
     * Standard constructor.
     * 
     * @param ctx The IDE context.
     */
    public ToggleBreakpointAction(final IDEContext ctx) {
        super(ctx, ACTION_KEY);
    }

    @Override
    @NotNull
    public AcceleratorCategory getAcceleratorCategory() {
        return AcceleratorCategory.EDITOR;
    }

    @Override
    @NotNull
    public AcceleratorScope getAcceleratorScope() {
        return AcceleratorScope.DETAILS;
    }

    @Override
    @NotNull
    public UIText getShortDescription() {
        return UIText.DE("Breakpoint setzen");
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Setzt eine Markierung im Quellcode, an der im Debug-Modus angehalten wird.");
    }

    @Override
    @NotNull
    public List<LNKeyStroke> getDefaultAccelerators() {
        // Uses the fixed Ctrl mask rather than the platform menu shortcut mask that the comment
        // shortcuts use.
        return Collections.singletonList(LNKeyStroke.create(KeyEvent.VK_F8, InputEvent.CTRL_MASK));
    }

    @Override
    protected void execute(ActionEvent e) {
        // The permanent focus owner is used because it stays the same during temporary focus
        // changes, for example while a menu is open.
        BreakpointSupport todo = ComponentDataProvider.getData(FocusManager.getCurrentManager().getPermanentFocusOwner(),
            DataKey.BREAKPOINT_SUPPORT);
        // A null result means the focused component offers no breakpoint support, and the action
        // then does nothing.
        if (todo != null) {
            todo.toggleBreakpoint();
        }
    }
}
