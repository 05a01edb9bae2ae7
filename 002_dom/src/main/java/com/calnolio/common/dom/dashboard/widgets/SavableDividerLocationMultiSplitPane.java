package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.lisa.application.viewconfig.TaxonomyConfigurationViewConfig;
import com.calnolio.lisa.widgets.splitpane.LNMultiSplitPane;
import com.calnolio.lisa.widgets.splitpane.LNSplitPane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This {@link LNMultiSplitPane} saves the position of its divider between its components.
 */
public class SavableDividerLocationMultiSplitPane extends LNMultiSplitPane<UIComponent> {

    /** The name of the client property containing the elementID of the ui component for which the divider location has to be stored. */
    private static final String ELEMENT_ID_PROPERTY = "elementID";

    /** The name of the property/setting in which the position of the divider between components is stored. */
    private static final String DIVIDER_SETTINGS_PROPERTY = "_dividerConfigSettings";

    /** The property listener to save the divider positions of the underlying split panes. */
    private final PropertyChangeListener propertyListener = new PropertyChangeListener() {
        // Only "dividerLocation" events are handled, and the registration in splitPaneCreated
        // already filters by that name, so this check is a second guard against other property
        // events.
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            if (propertyName.equals("dividerLocation")) {
                // The source is the split pane the listener was added to. The element ID was
                // stored on that pane as a client property before the listener was attached.
                LNSplitPane splitpane = (LNSplitPane) evt.getSource();
                UUID elementID = (UUID) splitpane.getClientProperty(ELEMENT_ID_PROPERTY);
                // The new value is unboxed to int. A non-Integer value would throw a
                // ClassCastException here, and a null value would throw a NullPointerException.
                saveDividerLocation(elementID, (int) evt.getNewValue());
            }
        }
    };

    /** The view context. */
    private final DashboardUIContext viewContext;

    // --- factory method
    // --------------------------------------------------------------------------------------
    public static SavableDividerLocationMultiSplitPane createHorizontal(@NotNull DashboardUIContext context) {
        return new SavableDividerLocationMultiSplitPane(context, Alignment.HORIZONTAL);
    }

    public static SavableDividerLocationMultiSplitPane createVertical(@NotNull DashboardUIContext context) {
        return new SavableDividerLocationMultiSplitPane(context, Alignment.VERTICAL);
    }

    // --- internal constructor
    // -----------------------------------------------------------------
    private SavableDividerLocationMultiSplitPane(@NotNull DashboardUIContext context,
            @NotNull Alignment aAlignment) {
        super(aAlignment);
        viewContext = context;
    }

    @Override
    protected void splitPaneCreated(@NotNull UIComponent sideComponent, @NotNull LNSplitPane splitPane) {
        // A saved location is applied before the listener is attached, so restoring it does not
        // trigger an immediate save of the same value.
        Integer dividerLocation = loadDividerLocation(sideComponent.getElementID());
        if (dividerLocation != null) {
            splitPane.setDividerLocation(dividerLocation);
        }
        //add the elementID of the side component as ClientProperty to the splitPane in order to get it when the listener is fired
        splitPane.putClientProperty(ELEMENT_ID_PROPERTY, sideComponent.getElementID());
        // The listener is added only after the element ID client property is set, because the
        // listener reads that property on every divider move.
        splitPane.addPropertyChangeListener("dividerLocation", propertyListener);
    }

    private void saveDividerLocation(UUID elementID, int newDividerLocation) {
        // The location is stored per element ID under a single fixed setting name, so each side
        // component keeps its own divider position.
        TaxonomyConfigurationViewConfig.saveProperty(viewContext.getViewProperties(), elementID, DIVIDER_SETTINGS_PROPERTY,
                newDividerLocation);
    }

    /**
     * @param elementID the elementID of the component to load the divider location from
     * @return the saved property of the divider location in  this {@link LNMultiSplitPane}, or
     *         <code>null</code> if no value is saved.
     */
    @Nullable
    private Integer loadDividerLocation(UUID elementID) {
        // This cast assumes the stored value was written by saveDividerLocation as an Integer. A
        // missing value yields null.
        return (Integer) TaxonomyConfigurationViewConfig.loadProperty(viewContext.getViewProperties(), elementID,
                DIVIDER_SETTINGS_PROPERTY);
    }

}
