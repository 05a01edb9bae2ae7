package com.calnolio.lisa.widgets.selectionsearch.selection;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.selectionsearch.selection.SearchSelectableElement}:
 * something the user can pick to narrow a search (e.g. a kind of node).
 */
public interface SearchSelectableElement {

	/**
	 * @return the name shown to the user
	 */
	Data getLocalizedText();
}
