package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.DefaultIDEAcceleratorManager;
import com.calnolio.common.ide.shortcuts.KeyStrokeConfiguration;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.widgets.LNAction;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.menu.LNCheckBoxMenuItem;
import com.calnolio.lisa.widgets.menu.LNMenuItem;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.WeakReferenceList;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract implementation of an {@link IDEActionListener}.
 */
public abstract class AbstractIDEActionListener extends LNAction implements IDEActionListener {

    /**
     * Held weakly so that menus and toolbars discarded by Swing do not stay alive through this
     * listener.
     */
    private final WeakReferenceList<Component> components = new WeakReferenceList<>();
    private final IDEContext ideContext;
    private final String actionID;
    private final Symbol menuItemSymbol;

    /**
     * Constructor.
     * @param ideContext the IDE context
     * @param actionID   the action ID
     */
    protected AbstractIDEActionListener(IDEContext ideContext, String actionID) {
        // Symbol.NIL marks "no icon"; doCreateToolbarComponent replaces it with a grey bullet.
        this(ideContext, actionID, Symbol.NIL);
    }

    /**
     * Constructor.
     *
     * @param ideContext the IDE context
     * @param actionID   the action ID
     * @param iconSymbol the symbol used for menu and toolbar icons
     */
    protected AbstractIDEActionListener(IDEContext ideContext, String actionID, @NotNull Symbol iconSymbol) {
        this.ideContext = ideContext;
        this.actionID = actionID;
        menuItemSymbol = iconSymbol;
        // Any change to this action's accelerator settings refreshes the texts and accelerators of
        // every menu item created so far.
        ideContext.getAcceleratorManager().addPropertyChangeListener(actionID, evt -> updateComponents());
    }

    public IDEContext getIDEContext() {
        return ideContext;
    }

    @Override
    public final @NotNull String getActionID() {
        return actionID;
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // Swing UI access
        components.getObjects().forEach(c -> c.setEnabled(b));
    }

    /**
     * This method is final because these listeners should always be able to create consistent menu items and components
     * for adding them to a menu or toolbar.<br>
     * Subclasses should implement {@link #doCreateMenuItem(KeyStrokeConfiguration)} if they don't want the default
     * implementations.
     *
     * @param kStrokes only the first keystroke is used for the menu item's accelerator
     */
    @Override
    public final JMenuItem createMenuItem(KeyStrokeConfiguration kStrokes) {
        JMenuItem menuItem = doCreateMenuItem(kStrokes);
        // Registered so later enable, select and accelerator updates reach this item.
        components.add(menuItem);
        return menuItem;
    }

    /**
     * Creates a {@link UserAction} instance with a name taken from {@link #getMenuItemText()}.<br>
     * This implementation uses {@link #isUserActionVisible()} to determine the visibility and the
     * {@link #isEnabled()} state of the {@link LNAction}.<br>
     * The action is not added to this listener's managed components.
     *
     * @return a new {@link UserAction}
     */
    @Override
    public UserAction createUserAction() {
        ListenerAction action = new ListenerAction(ideContext, getMenuItemText(), this);
        // The state is copied once; later setEnabled calls do not reach the user action, because
        // it is not in the managed components.
        action.setEnabled(isEnabled());
        action.setVisible(isUserActionVisible());
        return action;
    }

    /**
     * This method is final because these listeners should always be able to create consistent menu items and components
     * for adding them to a menu or toolbar.<br>
     * Subclasses should implement {@link #doCreateToolbarComponent(IDEContext)} if they don't want the default
     * implementations.
     *
     * @param context the IDE context
     */
    @Override
    public final Component createToolbarComponent(IDEContext context) {
        Component component = doCreateToolbarComponent(context);
        components.add(component);
        return component;
    }

    /**
     * Returns the symbol that is used for menu items and toolbar buttons from this listener.
     *
     * @return the symbol to use for menu items and toolbar buttons
     */
    @Override
    public @NotNull Symbol getMenuItemSymbol() {
        return menuItemSymbol;
    }

    /**
     * This method is final so subclasses can rely on enabled state to be taken into account when executing actions.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Disabled actions are ignored even if a stale component still fires an event.
        if (isEnabled()) {
            execute(e);
        }
    }

    /**
     * Consumes all {@link AbstractIDEActionListener} of a specific {@link AcceleratorCategory} that are registered
     * as listeners in the accelerator map.
     *
     * @param ideContext the IDE context
     * @param category   the accelerator category
     * @param consumer   the listener consumer
     */
    public static void consumeActions(@NotNull IDEContext ideContext, @NotNull AcceleratorCategory category,
            @NotNull Consumer<? super AbstractIDEActionListener> consumer) {
        Collection<KeyStrokeConfiguration> collection = ideContext.getAcceleratorManager().getAcceleratorMap().values();
        collection.stream()
                .map(kStroke -> kStroke.getActionListener())
                .filter(listener -> listener != null && listener.getAcceleratorCategory() == category)
                .map(listener -> (AbstractIDEActionListener) listener)
                .forEach(consumer);
    }

    /**
     * Should be called by subclasses when the action has a toggle state.
     *
     * @param selected whether this action's components should be set to selected state
     */
    protected final void setSelected(boolean selected) {
        // Swing UI access
        components.getObjects().stream()
                .filter(comp -> comp instanceof AbstractButton)
                .forEach(button -> ((AbstractButton) button).setSelected(selected));
    }

    /**
     * Should be implemented by subclasses to execute their action.
     *
     * @param e the action event
     */
    protected abstract void execute(final ActionEvent e);

    protected @NotNull Data getMenuItemText() {
        // The short description is assumed to be Data; another UIText type would fail this cast.
        return (Data) getShortDescription();
    }

    protected boolean isUserActionVisible() {
        return true;
    }

    /**
     * Override this method if you need a different menu item implementation for your listener.
     *
     * @return a new {@link JMenuItem}
     */
    protected JMenuItem doCreateMenuItem(KeyStrokeConfiguration conf) {
        LNMenuItem item = new LNMenuItem(UIScalingManagerService.getDefaultUIScaleContext());
        item.setText(getMenuItemText());
        item.setIcon(IconService.get().createIcon(getMenuItemSymbol()));
        // Only the first keystroke becomes the accelerator; with none configured the item has no
        // accelerator.
        if (!conf.getKeyStrokes().isEmpty()) {
            item.setAccelerator(conf.getKeyStrokes().get(0).getKeyStroke());
        }
        item.addActionListener(this);
        item.setEnabled(isEnabled());
        return item;
    }

    /**
     * Creates and returns the toolbar component for this action.<br>
     * <b>This implementation adds the symbol from {@link #getMenuItemSymbol()} to a toolbar button and adds this
     * instance as action listener. This method is intended to be overridden.</b>
     * <p>
     * Subclasses can override this if they e.g. want other toolbar components like a combo box, for which there would
     * be no common implementation of this method.
     *
     * @param ideContext the IDE context
     * @return the component that should be added to the toolbar
     */
    protected Component doCreateToolbarComponent(IDEContext ideContext) {
        Symbol item = getMenuItemSymbol();
        // A toolbar button always needs an icon, so NIL falls back to a grey bullet.
        if (item.isNIL()) {
            item = Symbol.BULLET_GREY_16;
        }

        LNButton button = LNButton.createToolbarButton(item, this);
        UIText text = getShortDescription();
        // add info from registered key stroke, if any
        KeyStrokeConfiguration kStrokes = ideContext.getAcceleratorManager().getKeyStrokeConfiguration(getActionID());
        LNKeyStroke kStroke = kStrokes.getKeyStrokeOrNull(0);
        if (kStroke != null) {
            // For example a description "Copy" with a keystroke shown in brackets yields a tooltip
            // of the form "Copy (keystroke)".
            text = (UIText) UIText.textGlobal("%1 %2").param("%1", (Data) text).param("%2", kStroke.getTextInBrackets()).build();
        }

        button.setToolTipText((Data) text);

        return button;
    }

    // updates texts and accelerators of the managed menu items
    protected void updateComponents() {
        // This cast requires the accelerator manager to be the default implementation.
        DefaultIDEAcceleratorManager acceleratorManager = (DefaultIDEAcceleratorManager) ideContext.getAcceleratorManager();
        components.getObjects().forEach(comp -> {
            if (comp instanceof JMenuItem) {
                // Only these two menu item types get their text refreshed; other JMenuItems keep
                // their text but still get the accelerator.
                if (comp instanceof LNMenuItem) {
                    ((LNMenuItem) comp).setText(getMenuItemText());
                } else if (comp instanceof LNCheckBoxMenuItem) {
                    ((LNCheckBoxMenuItem) comp).setText(getMenuItemText());
                }
                // Read per component on each refresh, so removed keystrokes clear the accelerator.
                List<LNKeyStroke> keyStrokes = acceleratorManager.getKeyStrokeConfiguration(actionID).getKeyStrokes();
                //update key strokes as well
                //if keyStrokes.isEmpty() then menu item key bindings are removed
                ((JMenuItem) comp).setAccelerator(keyStrokes.isEmpty() ? null : keyStrokes.get(0).getKeyStroke());
            }
        });
    }

}
