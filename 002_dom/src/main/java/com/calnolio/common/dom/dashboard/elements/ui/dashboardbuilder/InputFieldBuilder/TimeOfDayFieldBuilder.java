package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.widgets.field.TimeOfDayField;

import javax.swing.JComponent;

import ln.base_data.time.point.TimeOfDay;
import ln.source.api.Time;

/**
 * JComponent builder creating a time of day field for entering input fields
 */
class TimeOfDayFieldBuilder extends SwingInputFieldBuilder {

    /**
     * The field is built once and shared, so clearField acts on the component that was returned.
     */
    private final TimeOfDayField timeField = new TimeOfDayField(true);

    TimeOfDayFieldBuilder(InputFieldElement element,
                          DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }

    @Override
    JComponent createInputFieldComponent(final DashboardUIContext uiContext) {
        registerListenerAndNotify(getElement().getElementID(), (source, value) -> timeField.setValue(toTimeOfDay(value)));

        timeField.addPropertyChangeListener("value", evt -> setFieldValue(timeField.getValue()));

        if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            uiContext.getStyleManager().registerStyleOperations(getElement(),
                    timeField,
                    DefaultStyleOperationFactory.getDefaultComponentStyleOperations(false));
        }

        return timeField;
    }

    @Override
    protected void clearField() {
        timeField.setValue(null);
    }

    /**
     * Converts the given instance to a {@link TimeOfDay}.
     * @throws ClassCastException -if value is neither of type ln.source.api.Time nor of type ln.base_data.time.point.TimeOfDay
     * @param value {@link Time} or {@link TimeOfDay} to be casted
     * @return value casted to a {@link TimeOfDay}
     */
    private TimeOfDay toTimeOfDay(final Object value) {
        if (value instanceof Time) {
            final Time time = ((Time)value);
            // Time.NULL maps to TimeOfDay.NIL rather than to a time built from its parts. Other
            // Time values keep their hour, minute and second.
            return time == Time.NULL ? TimeOfDay.NIL : TimeOfDay.valueOf(time.getHour(), time.getMinute(), time.getSecond());
        }
        // A null value passes through the cast unchanged.
        return (TimeOfDay)value;
    }
}
