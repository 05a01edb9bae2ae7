/*
 * Builds a Swing panel for editing a CalnoLio connection configuration that belongs to one input
 * field element. The panel is filled once from the data provider's value for the element ID. Each
 * "lnApplicationServerConfigValueChanged" event from the panel writes the panel's connection data
 * back under that same ID. No provider listener is registered here, so after construction data
 * flows only from the panel to the provider. When the style-sheet preview is active, the default
 * container style operations and the hyperlink panel font operation are registered for the panel.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.base.style.operation.HyperlinkPanelFontStyleOperation;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.connection.CalnoLioConnectionConfigPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.connection.CalnoLioConnectionConfig;

/** 
 * JComponent builder creating a panel for entering a CalnoLio connection configuration
 */
class CalnoLioConnectionFieldBuilder extends SwingInputFieldBuilder {
    
    /**
     * UI context handed to the panel constructor; it is separate from the DashboardUIContext given
     * to createInputFieldComponent, which supplies the style manager.
     */
    private final UIContext uiContext;
    
    CalnoLioConnectionFieldBuilder(UIContext uiContext, InputFieldElement element, DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
        this.uiContext = uiContext;
    }
    
    @Override
    JComponent createInputFieldComponent(final DashboardUIContext dashboardUIContext) {
        
        // The panel starts with the value the provider holds at build time. The cast fails if that
        // value is not a CalnoLioConnectionConfig.
        final CalnoLioConnectionConfigPanel panel = new CalnoLioConnectionConfigPanel(uiContext, (CalnoLioConnectionConfig)getDataProvider().getValue(getElement().getElementID()));

        // The event's own old and new values are ignored; the complete connection data is read
        // from the panel on every change and stored after a cast to Data.
        panel.addPropertyChangeListener("lnApplicationServerConfigValueChanged", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                getDataProvider().setValue(getElement().getElementID(), (Data) panel.getConnectionData());
            }
        });

        if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            // The defaults are copied into a new list before the hyperlink font operation is
            // added, so the list returned by the factory is not modified.
            List styleOperations = new ArrayList<>(DefaultStyleOperationFactory.getDefaultContainerStyleOperations());
            styleOperations.add(HyperlinkPanelFontStyleOperation.INSTANCE);
            dashboardUIContext.getStyleManager().registerStyleOperations(getElement(), panel, styleOperations);
        }

        return panel;
    }
}
