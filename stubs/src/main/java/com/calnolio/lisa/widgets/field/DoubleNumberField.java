package com.calnolio.lisa.widgets.field;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.DoubleNumberField}. */
public class DoubleNumberField extends com.calnolio.lisa.widgets.field.AbstractNumberField {
}
