package com.calnolio.lisa.widgets.selectionsearch.selection;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.selectionsearch.selection.DefaultSearchSelectionComponents}. */
public class DefaultSearchSelectionComponents {
}
