package com.calnolio.lisa.widgets.field.datafield;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.datafield.DataField}. */
public class DataField {
}
