package com.calnolio.lisa.widgets.selectionsearch;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.selectionsearch.ResultContainer}. */
public class ResultContainer<T> {
}
