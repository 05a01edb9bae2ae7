package com.calnolio.lisa.widgets.field;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.TimeOfDayField}. */
public class TimeOfDayField extends com.calnolio.lisa.widgets.field.LNFormattedTextField {
}
