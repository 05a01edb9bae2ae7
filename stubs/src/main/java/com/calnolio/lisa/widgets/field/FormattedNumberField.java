package com.calnolio.lisa.widgets.field;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.FormattedNumberField}. */
public class FormattedNumberField extends com.calnolio.lisa.widgets.field.AbstractNumberField {
}
