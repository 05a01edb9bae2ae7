package com.calnolio.lisa.widgets.selectionsearch.selection;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.selectionsearch.selection.SearchSelectableElement}. */
public class SearchSelectableElement {
}
