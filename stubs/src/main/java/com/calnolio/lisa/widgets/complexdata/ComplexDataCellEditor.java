package com.calnolio.lisa.widgets.complexdata;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor}. */
public abstract class ComplexDataCellEditor<T> {
}
