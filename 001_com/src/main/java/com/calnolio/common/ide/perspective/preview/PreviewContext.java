/*
 * Hands dashboard components the UI context and data provider given at construction. Registering
 * activatable components, activating and deactivating all have no effect.
 */
package com.calnolio.common.ide.perspective.preview;

import com.calnolio.lisa.ui.UIContext;

import calnolio.api.dashboard.ActivatableDashboardComponent;
import calnolio.api.dashboard.context.ActivatableContext;
import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * Implementation of {@link ActivatableContext} for the preview, which ignores activation and
 * activatable components.
 *
 *
 */
public class PreviewContext implements ActivatableContext {
    private final UIContext uiContext;
    private final DataProvider dataProvider;

    public PreviewContext(UIContext uiContext, DataProvider dataProvider) {
        this.uiContext = uiContext;
        this.dataProvider = dataProvider;
    }

    @Override
    public UIContext getUIContext() {
        return this.uiContext;
    }

    @Override
    public DataProvider getDataProvider() {
        return this.dataProvider;
    }

    @Override
    public void addActivatableComponent(ActivatableDashboardComponent component) {
        // Components are not tracked.
    }

    /**
     * Activation changes nothing, since no components and no active state are kept.
     */
    @Override
    public void activate() {

    }

    @Override
    public void deactivate() {

    }
}
