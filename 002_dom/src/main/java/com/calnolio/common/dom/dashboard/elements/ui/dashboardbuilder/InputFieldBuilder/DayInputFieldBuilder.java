/*
 * Builds a date-only field bound to the element's value in both directions. Provider changes are
 * converted to a year, month and day and set on the DayField. The field's "value" property changes
 * are written back through setFieldValue. clearField resets the field to Date.NIL. The DayField is
 * created at instance initialisation, so it exists before createInputFieldComponent runs even
 * though it is declared after it.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.datawrapper.ValueConverter;
import com.calnolio.lisa.widgets.field.DayField;

import javax.swing.JComponent;

import ln.source.api.Date;

/**
 * Creates a Day field.
 */
class DayInputFieldBuilder extends SwingInputFieldBuilder {

    DayInputFieldBuilder(InputFieldElement element, DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }

    @Override
    JComponent createInputFieldComponent(DashboardUIContext dashboardUIContext) {
        registerListenerAndNotify(getElement().getElementID(), (oldValue, newValue) -> {
            // The provider value is first normalised to the API Date type. A base-data Date is
            // then rebuilt from its year, month and day, so any time part is dropped.
            final Date date = ValueConverter.toDate(newValue);
            dayField.setValue(ln.base_data.time.point.Date.valueOf(date.getYear(), date.getMonth(), date.getDay()));
        });

        dayField.addPropertyChangeListener("value", evt -> setFieldValue(dayField.getValue()));

        // The field's built-in tooltip is switched off.
        dayField.setShowStandardTooltip(false);

        if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            dashboardUIContext.getStyleManager().registerStyleOperations(getElement(), dayField,
                    DefaultStyleOperationFactory.getDefaultComponentStyleOperations(false));
        }

        return dayField;
    }

    final DayField dayField = new DayField();

    @Override
    protected void clearField() {
        dayField.setValue(ln.base_data.time.point.Date.NIL);
    }
}
