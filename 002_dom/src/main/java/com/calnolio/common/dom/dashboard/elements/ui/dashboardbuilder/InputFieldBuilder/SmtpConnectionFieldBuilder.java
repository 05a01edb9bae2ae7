/*
 * Builds an SMTP connection panel for an input field element and binds it in both directions to
 * the element's value. The panel starts from the provider's value. Each "smtpValueChanged" event
 * writes the panel's full connection data back, and each provider notification replaces the
 * panel's data. When the style-sheet preview is active, the default container styles and the
 * hyperlink panel font operation are registered for the panel.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.base.style.operation.HyperlinkPanelFontStyleOperation;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.connection.SMTPConnectionPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.connection.SMTPConnectionConfig;

import calnolio.api.dashboard.fidataaccess.DataProvider;

class SmtpConnectionFieldBuilder extends SwingInputFieldBuilder {
    /**
     * UI context passed to the SMTP panel; the DashboardUIContext argument is used only for the
     * style manager.
     */
    private final UIContext uiContext;

    SmtpConnectionFieldBuilder(UIContext uiContext, InputFieldElement inputFieldElement, DOMVariableDataProvider dataProvider) {
        super(inputFieldElement, dataProvider);
        this.uiContext = uiContext;
    }

    @Override
    JComponent createInputFieldComponent(final DashboardUIContext dashboardUIContext) {

        // A stored value of any other type throws ClassCastException; a null value passes the cast
        // and reaches the panel constructor as null.
        final SMTPConnectionPanel panel = new SMTPConnectionPanel(uiContext, (SMTPConnectionConfig)getDataProvider().getValue(getElement().getElementID()));

        panel.addPropertyChangeListener("smtpValueChanged", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                getDataProvider().setValue(getElement().getElementID(), (Data) panel.getConnectionData());
            }
        });

        // The notification is applied directly on the caller's thread, with no equality check and
        // without detaching the panel's listener, unlike the file name builder.
        registerListenerAndNotify(getElement().getElementID(), new DataProvider.DataProviderListener() {
            @Override
            public void valuesChanged(Object source, Object value) {
                panel.setConnectionData((SMTPConnectionConfig)value);
            }
        });

        if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            // The defaults are copied so the hyperlink font operation is added to a new list
            // rather than to the list returned by the factory.
            List styleOperations = new ArrayList<>(DefaultStyleOperationFactory.getDefaultContainerStyleOperations());
            styleOperations.add(HyperlinkPanelFontStyleOperation.INSTANCE);
            dashboardUIContext.getStyleManager().registerStyleOperations(getElement(), panel, styleOperations);
        }
        return panel;
    }

}
