/*
 * Builds a JDBC connection configuration panel for the connection type given at construction. The
 * panel's connection-node search supplier and navigation function are fetched from the
 * ExternalAccessManager for the builder's UIContext. Stored values are set on the panel as
 * JDBCDatabaseConfig, and its "JDBCConfig" property changes are written back through
 * setFieldValue. An activatable wrapper registered with the dashboard context forwards activate
 * and deactivate to the panel. When style sheets are active, the panel gets the container style
 * operations plus a JDBC panel font operation.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.base.style.operation.JDBCConfigPanelFontStyleOperation;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.jdbc.JDBCConfigPanel;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.ui.UIContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JComponent;

import ln.base_data.jdbc.ConnectionType;

import calnolio.api.dashboard.ActivatableDashboardComponent;
import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

/**
 * Creates a JDBCConfigInput field.
 */
class JDBCConfigInputFieldBuilder extends SwingInputFieldBuilder {

    /**
     * The UIContext is used both to look up the connection-node helpers and to construct the
     * panel. The connection type fixes which kind of connection the panel configures.
     */
    private final UIContext uiContext;
    private final ConnectionType connectionType;

    JDBCConfigInputFieldBuilder(UIContext uiContext, InputFieldElement element, DOMVariableDataProvider dataProvider, ConnectionType connectionType) {
        super(element, dataProvider);
        this.uiContext = uiContext;

        this.connectionType = connectionType;
    }

    @Override
    JComponent createInputFieldComponent(final DashboardUIContext dashboardUIContext) {

        // Both helpers are fetched anew on every call, so each created panel gets its own pair.
        final Supplier connectionNodeSearchSupplier = ExternalAccessManager.getInstance().getConnectionNodeModelAccess().getConnectionNodeSearchSupplier(this.uiContext);
        final Function navigationPointFunction = ExternalAccessManager.getInstance().getConnectionNodeModelAccess().readConnectionNodeNavigationPointFunction(this.uiContext);

        final JDBCConfigPanel fileUploadLinkPanel = new JDBCConfigPanel(this.uiContext, this.connectionType, connectionNodeSearchSupplier, navigationPointFunction);

        // Expects the provider to hold a JDBCDatabaseConfig. It is pushed once immediately and
        // again on every later change.
        registerListenerAndNotify(getElement().getElementID(), (oldValue, newValue) -> fileUploadLinkPanel.setConfig((JDBCDatabaseConfig) newValue));

        // Writes back the panel's whole current config, not the event's new value.
        fileUploadLinkPanel.addPropertyChangeListener("JDBCConfig", propertyChangeEvent -> setFieldValue(fileUploadLinkPanel.getConfig()));

        // The panel follows the dashboard's activation cycle through this wrapper. kill has no
        // effect on the panel.
        final ActivatableDashboardComponent activatable = new ActivatableDashboardComponent() {

            @Override
            public void activate() {
                fileUploadLinkPanel.activate();
            }

            @Override
            public void deactivate() {
                fileUploadLinkPanel.deactivate();
            }

            @Override
            public void kill() {
                //nop
            }
        };
        dashboardUIContext.addActivatableComponent(activatable);

        if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            // The container defaults and the font operation are combined into one list so they are
            // registered on the panel in a single call.
            List styleOperations = new ArrayList<>();
            styleOperations.addAll(DefaultStyleOperationFactory.getDefaultContainerStyleOperations());
            styleOperations.add(JDBCConfigPanelFontStyleOperation.INSTANCE);
            dashboardUIContext.getStyleManager().registerStyleOperations(getElement(),fileUploadLinkPanel,styleOperations);
        }
        
        return fileUploadLinkPanel;
    }
}
