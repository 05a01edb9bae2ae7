package com.calnolio.lisa.widgets.field;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.DayField}. */
public class DayField extends com.calnolio.lisa.widgets.field.LNFormattedTextField {
}
