package com.calnolio.lisa.widgets.field;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.StringField}. */
public class StringField extends com.calnolio.lisa.widgets.field.LNFormattedTextField {
}
