package com.calnolio.lisa.widgets.field;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.LNPasswordField}. */
public class LNPasswordField {
}
