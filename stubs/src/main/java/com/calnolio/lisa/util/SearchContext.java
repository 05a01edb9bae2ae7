package com.calnolio.lisa.util;

/** Stands in for the framework type {@code com.calnolio.lisa.util.SearchContext}. */
public class SearchContext {

	/** Stands in for the framework type {@code com.calnolio.lisa.util.SearchContext.SearchDirection}. */
	public enum SearchDirection {
		NEW, NEW_CONTINUED;
	}
}
