/*
 * A shared style operation for the LINE_WRAP property that turns line wrapping on or off. It
 * applies only when the target component is a JTextArea; any other component is left unchanged.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class TextLineWrapStyleOperation implements StyleOperation<JComponent, Boolean> {

    /**
     * A single shared instance, declared with the raw StyleOperation type.
     */
    public static final StyleOperation INSTANCE = new TextLineWrapStyleOperation();

    @Override
    public PropertyType getPropertyType() {
        return PropertyType.LINE_WRAP;
    }

    @Override
    public void executeOperation(final DashboardUIContext uiContext, final JComponent cellRendererComponent, final Boolean propertyValue) {
        // For text areas the Boolean is unboxed, so a null property value would throw
        // NullPointerException.
        if (cellRendererComponent instanceof JTextArea) {
            ((JTextArea) cellRendererComponent).setLineWrap(propertyValue);
        }
    }

}
