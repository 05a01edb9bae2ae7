package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;

import javax.swing.JComponent;

/**
 * Convenience base class for an Input Field Builder that supports creating Swing components.
 */
abstract class SwingInputFieldBuilder extends AbstractInputFieldBuilder {
    SwingInputFieldBuilder(InputFieldElement element, DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }

    @Override
    protected final AbstractValueElementDashboardBuilder.ValueElementComponent createValueElementComponent(DashboardUIContext context) {
        // Final, so every subclass gets a component that is not tied to FI events; subclasses only
        // supply the Swing component.
        return AbstractValueElementDashboardBuilder.ValueElementComponent.createForNonFIComponent(createInputFieldComponent(context));
    }

    /**
     * Creates an UI component that can be used to edit a value that belongs to an {@code InputFieldElement}.
     *
     * @param context the dashboard context associated with the builder
     * @return an UI component to edit the corresponding value
     */
    abstract JComponent createInputFieldComponent(DashboardUIContext context);
}
