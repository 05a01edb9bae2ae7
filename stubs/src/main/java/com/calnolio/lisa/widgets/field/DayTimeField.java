package com.calnolio.lisa.widgets.field;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.DayTimeField}. */
public class DayTimeField extends com.calnolio.lisa.widgets.field.LNFormattedTextField {
}
