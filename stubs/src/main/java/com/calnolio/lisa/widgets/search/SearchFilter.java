package com.calnolio.lisa.widgets.search;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.search.SearchFilter}. */
public class SearchFilter {
}
