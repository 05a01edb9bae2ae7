package com.calnolio.lisa.widgets.search;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.search.SearchFilter}: a kind of result the
 * user can leave out of a search.
 */
public interface SearchFilter {

	Data getName();

	/**
	 * @return whether results of this kind are found
	 */
	boolean isEnabled();

	void setEnabled(boolean enabled);
}
