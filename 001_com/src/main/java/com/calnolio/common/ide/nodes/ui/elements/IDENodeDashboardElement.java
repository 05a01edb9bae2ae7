/*
 * Wraps a dashboard element so that it reports a given parent. Every other call, including
 * toString, goes to the wrapped element.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import java.util.Iterator;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.configuration.SwingContainerConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDENodeDashboardElement<T extends DashboardElementConfiguration> implements DashboardElement<T> {

    private final DashboardElement<T> delegate;
    /**
     * Parent reported by getParentElement. The constructor does not check it, and the getter is
     * marked Nullable.
     */
    private final DashboardElement<?> parentElement;

    public IDENodeDashboardElement(DashboardElement<T> delegate, DashboardElement<?> parentElement) {

        this.delegate = delegate;
        this.parentElement = parentElement;
    }

    @Override
    public @NotNull Name getName() {
        return delegate.getName();
    }

    @Override
    public boolean isValid() {
        return delegate.isValid();
    }

    @Override
    public @NotNull DashboardBuilder<? super T> getDashboardBuilder() {
        return delegate.getDashboardBuilder();
    }

    @Override
    public @NotNull T getLayoutConfiguration() {
        return delegate.getLayoutConfiguration();
    }

    @Override
    public @NotNull <C extends SwingContainerConfiguration> DashboardElementConfiguration getCreationLayoutConfiguration(@Nullable C parentLayoutConfig) {
        return delegate.getCreationLayoutConfiguration(parentLayoutConfig);
    }

    @Override
    public @Nullable DashboardElement getParentElement() {
        // The only method that does not use the delegate: it returns the stored parent instead of
        // the wrapped element's own.
        return parentElement;
    }

    @Override
    public @NotNull Iterator<? extends DashboardElement> getDashboardChildrenIterator(DashboardPanel.DashboardPanelConfig panelConfig) {
        // Children come straight from the delegate; this class does not wrap them.
        return delegate.getDashboardChildrenIterator(panelConfig);
    }

    @Override
    public boolean isVisibleAsTab() {
        return delegate.isVisibleAsTab();
    }


    @Override
    public UUID getUUID() {
        return delegate.getUUID();
    }

    @Override
    public DashboardDataKey createDashboardDataKey() {
        return delegate.createDashboardDataKey();
    }

    @Override
    public String toString() {
        // Also delegated, so the wrapper prints the same text as the wrapped element.
        return delegate.toString();
    }
}
