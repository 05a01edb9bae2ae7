package com.calnolio.lisa.widgets.complexdata;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder}. */
public abstract class AbstractComplexDataDialogBuilder<T> {
}
