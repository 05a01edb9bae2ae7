package com.calnolio.lisa.util.search;

/** Stands in for the framework type {@code com.calnolio.lisa.util.search.SearchUtil}. */
public class SearchUtil {
}
