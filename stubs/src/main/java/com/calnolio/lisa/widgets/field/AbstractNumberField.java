package com.calnolio.lisa.widgets.field;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.AbstractNumberField}. */
public class AbstractNumberField extends com.calnolio.lisa.widgets.field.LNFormattedTextField {
}
