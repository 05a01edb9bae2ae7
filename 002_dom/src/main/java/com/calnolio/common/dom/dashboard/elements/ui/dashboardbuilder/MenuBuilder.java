/*
 * Builds a dashboard button whose action opens a popup menu made from the menu element's child
 * nodes. Each time the button fires, PopupMenuAction creates a fresh popup and walks the element
 * tree. For each child it looks up a factory by the child's exact class in a static table, and
 * that factory returns the Swing items for the child. The walk then recurses into the last
 * returned item with that child's own children, which is how submenus get filled. Every factory
 * passes its items through updateComponentState, so their enabled and visible flags follow the
 * dashboard's state rules.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNLabelElement;
import com.calnolio.common.dom.dashboard.elements.ui.MenuElement;
import com.calnolio.common.dom.dashboard.elements.ui.MenuSeparatorElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ReferenceValueSourceConfiguration;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.PopupVerticalFlowLayout;
import com.calnolio.lisa.widgets.menu.LNCheckBoxMenuItem;
import com.calnolio.lisa.widgets.menu.LNMenu;
import com.calnolio.lisa.widgets.menu.LNMenuItem;
import com.calnolio.lisa.widgets.menu.LNRadioButtonMenuItem;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.Util;

public class MenuBuilder extends AbstractActionBuilder<MenuElement> {

    /**
     * Keyed by exact runtime class, so a subclass of a listed element type finds no factory and is
     * skipped along with its children. Filled once in the static block and only read afterwards.
     */
    private static final Map<Class<? extends AbstractDOMNode>, MenuItemFactory> nodeBuilders = new HashMap<>();

    static {
        nodeBuilders.put(MenuElement.class, new SubMenuItemFactory());
        nodeBuilders.put(InputFieldElement.class, new InputFieldMenuItemFactory());
        nodeBuilders.put(MenuSeparatorElement.class, new SeparatorMenuItemFactory());
        nodeBuilders.put(ActionElement.class, new ActionMenuItemFactory());
        nodeBuilders.put(LNLabelElement.class, new LabelMenuItemFactory());
    }

    public MenuBuilder(MenuElement element) {
        super(element);
    }

    @Override
    protected Action initAction(DashboardUIContext uiContext) {
        // The popup itself is built on every execution rather than here, so it reflects the
        // current values and states each time it opens.
        return new PopupMenuAction(uiContext, getNode());
    }

    /**
     * Enabled follows the usable state. A usable component is always visible, while an unusable
     * one stays visible only if the visible state allows it; for example, usable false with
     * visible state true gives a shown but disabled item.
     */
    private static void updateComponentState(DashboardUIContext uiContext, DashboardComponentElement componentElement, JComponent component) {
        boolean usable = AbstractDashboardBuilder.isUsableState(uiContext, componentElement, true);
        boolean visible = usable || AbstractDashboardBuilder.isVisibleState(uiContext, componentElement);

        component.setEnabled(usable);
        component.setVisible(visible);
    }

    /**
     * Implementation for a popup menu button
     */
    private static class PopupMenuAction extends AbstractUserAction {

        private final MenuElement menuElement;
        private final DashboardUIContext context;

        private PopupMenuAction(DashboardUIContext dashboardUIContext, MenuElement menuElement) {
            super(dashboardUIContext.getUIContext(), Text.NIL);

            this.menuElement = menuElement;
            this.context = dashboardUIContext;
        }

        @Override
        protected void execute(ActionEvent e) {
            // The event source must be a JComponent; it anchors the popup and is handed to the
            // popup layout.
            final JComponent source = (JComponent) e.getSource();
            int x = 0;
            // x 0 and y equal to the source height put the popup's top-left corner at the source's
            // bottom-left corner, so it opens directly below the button.
            int y = source.getHeight();

            JPopupMenu menu = new JPopupMenu();
            menu.setLayout(new PopupVerticalFlowLayout(source));

            appendMenuItems(menu, menuElement);

            PopupManager.showPopup(menu, source, x, y, false);
        }

        /**
         * Depth-first: for a menu with children [Action, SubMenu[Separator, Label]], the action
         * item and the submenu go into the popup, then the walk enters the submenu item and adds
         * the separator and label into it. Children without a factory add nothing.
         */
        private void appendMenuItems(JComponent menu, AbstractDOMNode node) {
            for (AbstractDOMNode child : node.getChildren()) {
                MenuItemFactory menuItemFactory = nodeBuilders.get(child.getClass());
                if (menuItemFactory != null) {
                    List<JComponent> menuItems = menuItemFactory.createMenuItemList(context, menu, child);
                    for (JComponent menuItem : menuItems) {
                        menu.add(menuItem);
                    }
                    if (!menuItems.isEmpty()) {
                        // The child's children are appended to the last returned item; when
                        // several radio items are returned, that is the last radio item.
                        JComponent lastAppended = menuItems.listIterator(menuItems.size()).previous();
                        appendMenuItems(lastAppended, child);
                    }
                }
            }
        }
    }

    /**
     * Render explicit menuItem objects
     */
    private interface MenuItemFactory<T> {
        /**
         * Returns the items to add for one element; parent is the component they will be added to,
         * and submenus use it for their popup layout. An empty list adds nothing and stops the
         * walk into that element.
         */
        List<JComponent> createMenuItemList(DashboardUIContext uiContext, Component parent, T element);
    }

    private static class InputFieldMenuItemFactory implements MenuItemFactory<InputFieldElement> {
        @Override
        public List<JComponent> createMenuItemList(DashboardUIContext uiContext, Component parent, InputFieldElement element) {
            // Validation collects problems into the list; any problem replaces the whole field
            // with a caption saying the configuration is invalid.
            List validationErrors = new ArrayList<>();
            element.validateNode(validationErrors);

            if (!validationErrors.isEmpty()) {
                return Collections.singletonList(LNLabel.createCaption(UIText.DE("Die Konfiguration ist ungültig!")));
            } else {
                // List-backed sources (ScriptTable, FI_DataModel) become one radio item per value
                // of the show list; every other source becomes a single checkbox.
                if (element.getValueSourceConfiguration().getValueSource() == ValueSourceCapable.ValueSource.ScriptTable
                        || element.getValueSourceConfiguration().getValueSource() == ValueSourceCapable.ValueSource.FI_DataModel) {
                    List<JComponent> result = new ArrayList<>();
                    for (Data value : element.getValueSourceConfiguration().getShowList(uiContext.getDataProvider())) {
                        LNRadioButtonMenuItem menuItem = new LNRadioButtonMenuItem(UIScalingManagerService.getDefaultUIScaleContext());
                        menuItem.setAction(new DashboardActions.ValueSelectAction(uiContext, element, value));
                        // A radio item starts selected when the provider's current value equals
                        // its value under Util.equals.
                        menuItem.setSelected(Util.equals(uiContext.getDataProvider().getValue(element.getElementID()), value));

                        result.add(menuItem);
                        updateComponentState(uiContext, element, menuItem);
                    }
                    return result;
                } else {
                    // The checkbox starts checked only when the current value's Java object is
                    // Boolean.TRUE; null or any other value leaves it unchecked.
                    if (Boolean.TRUE.equals(DataUtil.getJavaObject(uiContext.getDataProvider().getValue(element.getElementID())))) {
                        LNCheckBoxMenuItem menuItem = new LNCheckBoxMenuItem(new DashboardActions.ToggleBooleanAction(uiContext, element), true, UIScalingManagerService.getDefaultUIScaleContext());
                        updateComponentState(uiContext, element, menuItem);
                        // The enabled flag set by the state rules is and-ed with this check, so a
                        // field whose source resolves to Systemvariable always ends up disabled.
                        menuItem.setEnabled(menuItem.isEnabled() && resolveValueSource(element) != ValueSourceCapable.ValueSource.Systemvariable);
                        return Collections.<JComponent>singletonList(menuItem);
                    } else {
                        LNCheckBoxMenuItem menuItem = new LNCheckBoxMenuItem(new DashboardActions.ToggleBooleanAction(uiContext, element), false, UIScalingManagerService.getDefaultUIScaleContext());
                        updateComponentState(uiContext, element, menuItem);
                        menuItem.setEnabled(menuItem.isEnabled() && resolveValueSource(element) != ValueSourceCapable.ValueSource.Systemvariable);
                        return Collections.<JComponent>singletonList(menuItem);
                    }
                }
            }
        }

        /**
         * Follows Reference configurations to the referenced element until a non-Reference source
         * is found; for example, A referencing B whose source is Systemvariable resolves to
         * Systemvariable. Each referenced element must itself be ValueSourceCapable, or the cast
         * fails.
         */
        private ValueSourceCapable.ValueSource resolveValueSource(ValueSourceCapable valueSourceCapable) {
            if (valueSourceCapable.getValueSourceConfiguration().getValueSource() == ValueSourceCapable.ValueSource.Reference) {
                return resolveValueSource((ValueSourceCapable) ((ReferenceValueSourceConfiguration) valueSourceCapable.getValueSourceConfiguration()).getReferenceElement());
            } else {
                return valueSourceCapable.getValueSourceConfiguration().getValueSource();
            }
        }
    }

    private static class SeparatorMenuItemFactory implements MenuItemFactory<MenuSeparatorElement> {
        @Override
        public List<JComponent> createMenuItemList(DashboardUIContext uiContext, Component parent, MenuSeparatorElement element) {
            // Separators are not validated; only the state rules apply.
            JPopupMenu.Separator menuItem = new JPopupMenu.Separator();
            updateComponentState(uiContext, element, menuItem);
            return Collections.<JComponent>singletonList(menuItem);
        }
    }

    private static class ActionMenuItemFactory implements MenuItemFactory<ActionElement> {
        @Override
        public List<JComponent> createMenuItemList(DashboardUIContext uiContext, Component parent, ActionElement element) {
            // As with input fields, an invalid action element yields only a caption instead of a
            // clickable item.
            List validationErrors = new ArrayList<>();
            element.validateNode(validationErrors);

            if (!validationErrors.isEmpty()) {
                return Collections.singletonList(LNLabel.createCaption(UIText.DE("Die Konfiguration ist ungültig!")));
            } else {
                LNMenuItem menuItem = new LNMenuItem(UIScalingManagerService.getDefaultUIScaleContext());
                // Clicking the item runs the action element through
                // DashboardActions.ActionElementAction.
                menuItem.setAction(new DashboardActions.ActionElementAction(uiContext, element));
                updateComponentState(uiContext, element, menuItem);
                return Collections.<JComponent>singletonList(menuItem);
            }
        }
    }

    private static class LabelMenuItemFactory implements MenuItemFactory<LNLabelElement> {
        @Override
        public List<JComponent> createMenuItemList(DashboardUIContext uiContext, Component parent, LNLabelElement element) {
            // The element's text is framed by dashes, so "Options" becomes "--- Options ---". An
            // opaque white background, dark gray text, centering and a 3-pixel empty border set it
            // apart as a heading.
            LNLabel label = LNLabel.createMenuLabel(Text.valueOf("--- " + AbstractDashboardBuilder.getText(element, uiContext, AbstractDashboardBuilder.TextType.Text) + " ---"), false);
            label.setOpaque(true);
            label.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setBackground(Color.white);
            label.setForeground(Color.darkGray);
            updateComponentState(uiContext, element, label);
            return Collections.<JComponent>singletonList(label);
        }
    }

    private static class SubMenuItemFactory implements MenuItemFactory<MenuElement> {
        @Override
        public List<JComponent> createMenuItemList(DashboardUIContext uiContext, Component parent, MenuElement element) {
            // The submenu's own popup uses a PopupVerticalFlowLayout built on the parent
            // component, as the top-level popup does with its source button. The submenu's entries
            // are added later by appendMenuItems, not here.
            LNMenu subMenu = new LNMenu(Text.valueOf(AbstractDashboardBuilder.getText(element, uiContext, AbstractDashboardBuilder.TextType.Text)));
            subMenu.getPopupMenu().setLayout(new PopupVerticalFlowLayout(parent));
            updateComponentState(uiContext, element, subMenu);
            return Collections.<JComponent>singletonList(subMenu);

        }
    }
}
