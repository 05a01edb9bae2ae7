package com.calnolio.lisa.widgets.search;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.search.SearchOption}: an option of a search
 * the user can switch on and off (e.g. "search the descriptions too").
 */
public interface SearchOption {

	Data getName();

	boolean isEnabled();

	void setOption(boolean enabled);
}
