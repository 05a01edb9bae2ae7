package com.calnolio.lisa.widgets.complexdata;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.complexdata.ComplexDataResult}. */
public class ComplexDataResult<T> {
}
