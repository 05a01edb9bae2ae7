/*
 * Builds a date-and-time field bound to the element's value in both directions. Provider values
 * are converted with ValueConverter.toDayTime and set on the DayTimeField, and edits to its
 * "value" property go back through setFieldValue. The field is created at instance initialisation,
 * so createInputFieldComponent and clearField both work on the same instance. Clearing sets the
 * field to null.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.datawrapper.ValueConverter;
import com.calnolio.lisa.widgets.field.DayTimeField;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * Creates a DayTime field.
 */
class DayTimeInputFieldBuilder extends SwingInputFieldBuilder {

    DayTimeInputFieldBuilder(InputFieldElement element, DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }

    @Override
    JComponent createInputFieldComponent(DashboardUIContext dashboardUIContext) {
        // Notifies immediately as well as on later changes, so the field starts with the stored
        // value.
        registerListenerAndNotify(getElement().getElementID(), new DataProvider.DataProviderListener() {
            public void valuesChanged(Object oldValue, Object newValue) {
                dayTimeField.setValue(ValueConverter.toDayTime(newValue));
            }
        });

        dayTimeField.addPropertyChangeListener("value", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The DayTime value is handed to setFieldValue, which writes it to the provider
                // only when it differs from the stored value.
                setFieldValue(dayTimeField.getValue());
            }
        });

        // The field's built-in tooltip is switched off.
        dayTimeField.setShowStandardTooltip(false);

        if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            dashboardUIContext.getStyleManager().registerStyleOperations(getElement(), dayTimeField,
                    DefaultStyleOperationFactory.getDefaultComponentStyleOperations(false));
        }

        return dayTimeField;
    }

    final DayTimeField dayTimeField = new DayTimeField();

    @Override
    protected void clearField() {
        dayTimeField.setValue(null);
    }
}
