package com.calnolio.lisa.widgets.field;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.NaturalFormattedNumberField}. */
public class NaturalFormattedNumberField extends com.calnolio.lisa.widgets.field.AbstractNumberField {
}
