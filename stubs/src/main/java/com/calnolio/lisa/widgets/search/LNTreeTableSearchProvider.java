package com.calnolio.lisa.widgets.search;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.search.LNTreeTableSearchProvider}. */
public class LNTreeTableSearchProvider {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.search.LNTreeTableSearchProvider.ParentChildTranslator}. */
	public interface ParentChildTranslator<T> {
	}
}
