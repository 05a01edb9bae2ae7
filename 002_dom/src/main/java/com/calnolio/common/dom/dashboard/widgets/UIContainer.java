package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.dashboard.elements.DashboardContainerElement;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.splitpane.LNMultiSplitPane;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ScrollPaneConstants;

import ln.base_data.other.UUID;
import ln.base_util.Util;

import calnolio.api.dashboard.ActivatableDashboardComponent;

/**
 * Base class for UI objects that serve as a holder for other {@link UIComponent}s.
 */
public class UIContainer<T extends DashboardContainerElement> extends UIComponent<T> {

    /** list of the children components */
    private final List<UIComponent> childComponents = new ArrayList<UIComponent>();

    /** The layouter to display the configured (multiple) child components */
    private final Layouter layouter;

    /** Cache for the maximum size of the labels of the child components */
    private int cachedMaxChildSize;

    /**
     * Constructor.
     *
     * @param parent
     *            the parent that should get the main view-component
     * @param element
     *            the {@link UIElement}
     * @param layouter
     *            the layouter to display the configured (multiple) child components
     * @param configuration
     *            layout-options used for displaying
     */
    public UIContainer(FormPanel parent, T element, Layouter layouter, UIComponentLayoutConfiguration configuration) {
        // The children are placed directly into the form layout of the parent panel.
        this(parent, parent.getFormLayout(), element, layouter, configuration);
    }

    /**
     * Constructor.
     *
     * @param parent
     *            the parent that should get the main view-component
     * @param element
     *            the {@link UIElement}
     * @param layouter
     *            the layouter to display the configured (multiple) child components
     * @param configuration
     *            layout-options used for displaying
     */
    public UIContainer(InnerFormPanel parent, T element, Layouter layouter, UIComponentLayoutConfiguration configuration) {
        // An embedded default layout is created for the inner panel, because it has no form layout
        // of its own.
        this(parent, FormLayout.createEmbeddedDefault(parent),
                element, layouter, configuration);
    }

    /**
     * Constructor.
     *
     * @param parent
     *            the parent that should get the main view-component
     * @param parentLayout
     *            the layout to add the components of this object to
     * @param element
     *            the {@link UIElement}
     * @param layouter
     *            the layouter to display the configured (multiple) child components
     * @param configuration
     *            layout-options used for displaying
     */
    public UIContainer(LNPanel parent, FormLayout parentLayout, T element, Layouter layouter, UIComponentLayoutConfiguration configuration) {
        // The LNPanel parent is passed to UIComponent as its content component.
        super(parent, element, configuration);

        this.layouter = layouter;
        if (configuration.isUseHorizontalScrollbar() || configuration.isUseVerticalScrollbar()) {
            // The layouter's inner component is wrapped only when at least one scrollbar is
            // wanted. Each unwanted direction is then set to NEVER below.
            LNScrollPane scrollPane = LNScrollPane.create(this.layouter.getInnerComponent());
            // The border and the whole scroll pane are made non-opaque, so the dashboard
            // background shows through the scroll area.
            scrollPane.setViewportBorder(null);
            scrollPane.setOpaque(false);
            scrollPane.getViewport().setOpaque(false);
            scrollPane.getVerticalScrollBar().setOpaque(false);
            scrollPane.getHorizontalScrollBar().setOpaque(false);
            scrollPane.setSpanViewportHorizontal(true);
            scrollPane.setSpanViewportVertical(true);
            if (!configuration.isUseHorizontalScrollbar()) {
                scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            }
            if (!configuration.isUseVerticalScrollbar()) {
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            }
            parentLayout.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
        } else {
            parentLayout.add(0, 0, this.layouter.getInnerComponent(), FormAlignment.BOTH_FILL);
        }

        // Column 0 and row 0 take the extra space, so the inner component fills the whole parent.
        parentLayout.addColumnToFillIfSpaceAvailable(0);
        parentLayout.addRowToFillIfSpaceAvailable(0);
    }

   /**
    * Set the children UI components.
    * @param context the context
    * @param childrenComponents the children UI components
    * @param aElementToFocus
    *            a child-element that should be focused directly.
    */
   public void setChildrenUIComponents(DashboardUIContext context, List<UIComponent> childrenComponents, UUID aElementToFocus) {
       for (UIComponent childComponent : childrenComponents) {
           // Each child gets its parent before layout, so that makeVisible can walk up from any
           // child.
           childComponent.setParentContainer(this);
       }
       // Children are appended, not replaced, so repeated calls accumulate in childComponents.
       // Some layouters do call removeAll on their panel.
       childComponents.addAll(childrenComponents);
       layouter.setChildrenUIComponents(context, getElementID(), childrenComponents, aElementToFocus);
   }

    public List<UIComponent> getChildComponents() {
        return Collections.unmodifiableList(childComponents);
    }

    @Override
    public void requestFocus() {
        // Focus on the container first makes the container visible, then focuses its own content,
        // and then lets the layouter pick a child.
        makeVisible();
        super.requestFocus();
        layouter.requestFocus(childComponents);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // -1 marks the cache as stale, and getMaxChildLayoutSize recomputes it on the next call.
        cachedMaxChildSize = -1;
    }

    @Override
    public void close() {
        for (UIComponent child : getChildComponents()) {
            child.close();
        }
    }

    /**
     * Called, that the container makes the child visible.
     * @param aComponent The child to be made visible
     */
    void makeChildVisible(UIComponent aComponent) {
        makeVisible();
        layouter.makeVisible(aComponent);
    }

    /**
     * @return the maximum size of the labels of the child components. Subclasses must make sure that this is invalidated if necessary.
     */
    int getMaxChildLayoutSize() {
        // The recompute starts from -1. If no child is visible, the result stays -1 and is
        // recomputed on every call.
        if (cachedMaxChildSize < 0) {
            for (UIComponent component : childComponents) {
                if (component.isVisible()) {
                    cachedMaxChildSize = Math.max(cachedMaxChildSize,
                            component.getLayout().getLabelWidth());
                }
            }
        }
        return cachedMaxChildSize;
    }

    /**
     * Interface for layouting of the children components.
     */
    public interface Layouter {
        /**
         * @return component holding all children components for positioning in the container
         */
        Component getInnerComponent();

        /**
         * Set the children components.
         * @param context the context
         * @param containerID the container ID
         * @param childrenComponents the children components
         * @param elementToFocus the element to focus on
         */
        void setChildrenUIComponents(DashboardUIContext context, UUID containerID, List<UIComponent> childrenComponents, UUID elementToFocus);

        /**
         * Makes the given child visible.
         * @param component the child component
         */
        void makeVisible(UIComponent component);

        /**
         * Request the focus for the container.
         * @param aChildComponents the children components
         */
        void requestFocus(List<UIComponent> aChildComponents);
    }

    /**
     * Base implementation for {@link Layouter} offering the standard implementation for {@link Layouter#requestFocus(List)}.
     */
    private static abstract class AbstractLayouter implements Layouter {

        @Override
        public void requestFocus(List<UIComponent> childComponents) {
            // Only the first focusable child gets focus. Children are tried in list order.
            for (UIComponent child : childComponents) {
                if (child.isFocusable()) {
                    child.requestFocus();
                    break;
                }
            }
        }
    }

    /**
     * Helper class for showing children in a vertical flow layout.
     */
    public static class VerticalLayouter extends AbstractLayouter {

        private final InnerFormPanel innerPanel = new InnerFormPanel();
        private final VerticalFormFlowLayout flowLayout;

        public VerticalLayouter(UIComponentLayoutConfiguration configuration) {
            flowLayout = VerticalFormFlowLayout.createEmbeddedDefault(innerPanel);
            if (configuration.isUseHorizontalScrollbar()) {
                innerPanel.setScrollableTracksViewPortWidth(false);
            }
        }

        @Override
        public Component getInnerComponent() {
            return innerPanel;
        }

        @Override
        public void setChildrenUIComponents(DashboardUIContext context,
                UUID containerID, List<UIComponent> childrenComponents, UUID elementToFocus) {
            innerPanel.removeAll();
            UIComponent crunchable = null;
            for (UIComponent child : childrenComponents) {
                // Only the child matching elementToFocus gets a fillable row. Util.equals handles
                // a null ID, in which case every child is added as a normal row.
                if (Util.equals(elementToFocus, child.getElementID())) {
                    // the component that should be focused gets to take up all remaining space
                    flowLayout.addFillableRow(child, 1.0, FormAlignment.BOTH_FILL);
                    crunchable = child;
                } else {
                    flowLayout.addRow(child, FormAlignment.BOTH_FILL);
                }
            }

            if (crunchable != null) {
                // Only the focused child can shrink, with 10 passed as its crunch value, so the
                // other rows keep their size.
                flowLayout.setCrunchableRow(crunchable, 10);
            }
        }

        @Override
        public void makeVisible(UIComponent aComponent) {
            // nothing to do, all components are visible
        }
    }

    /**
     * Helper class for showing children in a horizontal flow layout.
     */
    public static class HorizontalLayouter extends AbstractLayouter {

        private final InnerFormPanel innerPanel = new InnerFormPanel();
        private final HorizontalFormFlowLayout flowLayout;

        public HorizontalLayouter(UIComponentLayoutConfiguration configuration) {
            flowLayout = HorizontalFormFlowLayout.createEmbeddedDefault(innerPanel);
            if (configuration.isUseHorizontalScrollbar()) {
                innerPanel.setScrollableTracksViewPortWidth(false);
            }
        }

        @Override
        public Component getInnerComponent() {
            return innerPanel;
        }

        @Override
        public void setChildrenUIComponents(DashboardUIContext context,
                UUID containerID, List<UIComponent> childrenComponents, UUID elementToFocus) {
            innerPanel.removeAll();
            UIComponent crunchable = null;
            for (UIComponent child : childrenComponents) {
                // This works like VerticalLayouter, but with columns instead of rows.
                if (Util.equals(elementToFocus, child.getElementID())) {
                    // the component that should be focused gets to take up all remaining space
                    flowLayout.addFillableColumn(child, 1.0, FormAlignment.BOTH_FILL);
                    crunchable = child;
                } else {
                    flowLayout.addColumn(child, FormAlignment.BOTH_FILL);
                }
            }

            if (crunchable != null) {
                flowLayout.setCrunchableColumn(crunchable, 10);
            }
        }

        @Override
        public void makeVisible(UIComponent aComponent) {
            // nothing to do, all components are visible
        }
    }

    /**
     * Helper class for showing children in a tabContainer.
     */
    public static class TabLayouter implements Layouter, ActivatableDashboardComponent {

        /**
         * The map is static, so the last selected tab per container ID is shared by all
         * TabLayouter instances and lasts for the lifetime of the JVM.
         */
        private static final Map<UUID, UUID> tabSelections = new HashMap<UUID, UUID>();
        private final LNTabbedPane tabbedPane;
        private UUID containerID;
        private final TabPaneModel listeners;

        public TabLayouter() {
            listeners = new TabPaneModel();
            // The model doubles as the listener holder. activate and deactivate switch its
            // listeners on and off.
            tabbedPane = new LNTabbedPane(listeners, 1);
        }

        @Override
        public Component getInnerComponent() {
            return tabbedPane;
        }

        @Override
        public void setChildrenUIComponents(DashboardUIContext context, UUID containerID, List<UIComponent> childrenComponents, UUID elementToFocus) {
            ((TabPaneModel) tabbedPane.getTabbedPanelModel()).setTabComponents(context, childrenComponents);

            this.containerID = containerID;
            // The layouter registers itself so it is told when the dashboard is activated or
            // deactivated, in order to restore and save the tab selection.
            context.addActivatableComponent(this);
        }

        @Override
        public void makeVisible(UIComponent aComponent) {
            DefaultLNTabbedPaneModel model = (DefaultLNTabbedPaneModel) tabbedPane.getTabbedPanelModel();
            for (int i = 0; i < model.getTabCount(); i++) {
                // The comparison is by identity. A component that is not one of the tabs leaves
                // the current selection unchanged.
                if (model.getTabAt(i) == aComponent) {
                    model.setCurrentTab(aComponent);
                    break;
                }
            }
        }

        @Override
        public void requestFocus(List<UIComponent> aChildComponents) {
            Container component = tabbedPane.getCurrentTab();
            if (component != null) {
                component.requestFocus();
            }
        }

        @Override
        public void activate() {
            // The tab selection saved at deactivate is restored. If no tab matches, the current
            // tab stays selected.
            UUID selected = tabSelections.get(containerID);
            if (selected != null) {
                for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                    Container tab = tabbedPane.getTabAt(i);
                    if (tab instanceof UIComponent && selected.equals(((UIComponent) tab).getElementID())) {
                        makeVisible((UIComponent) tab);
                        break;
                    }
                }
            }
            // Listeners are turned on only after the restore step, so restoring the tab does not
            // fire them.
            listeners.initListeners();

        }

        @Override
        public void deactivate() {
            Container selection = tabbedPane.getCurrentTab();
            // Nothing is saved before setChildrenUIComponents has set the containerID, or when the
            // current tab is not a UIComponent.
            if (containerID != null && selection instanceof UIComponent) {
                tabSelections.put(containerID, ((UIComponent) selection).getElementID());
            }
            listeners.killListeners();

        }

        @Override
        public void kill() {
        }
    }

    /**
     * Helper class for showing two or more children inside a {@link LNMultiSplitPane}.
     */
    public static class SplitPaneLayouter extends AbstractLayouter {

        private final LNMultiSplitPane splitPane;

        public SplitPaneLayouter(DashboardUIContext context, boolean aHorizontalAlignment, boolean aDividerLocationSavable) {
            if (aHorizontalAlignment) {
               splitPane = aDividerLocationSavable
                     ? SavableDividerLocationMultiSplitPane.createHorizontal(context)
                     : LNMultiSplitPane.createHorizontal();           }
            else {
               splitPane = aDividerLocationSavable
                     ? SavableDividerLocationMultiSplitPane.createVertical(context)
                     : LNMultiSplitPane.createVertical();
            }

            // The split pane does not track the viewport width, so an enclosing scroll pane can
            // scroll it horizontally.
            splitPane.setScrollableTracksViewPortWidth(false);
        }

        @Override
        public Component getInnerComponent() {
            return splitPane;
        }

        @Override
        public void setChildrenUIComponents(DashboardUIContext context, UUID containerID, List<UIComponent> childrenComponents, UUID elementToFocus) {
            for (UIComponent childComponent : childrenComponents) {
                // Minimum sizes are shrunk before filling, so the dividers can move freely across
                // the children.
                childComponent.applyMinimumSize();
            }
            splitPane.fill(childrenComponents);
        }

        @Override
        public void makeVisible(UIComponent aComponent) {
            // nothing to do, all components are visible
        }
    }
}
