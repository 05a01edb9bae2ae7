package com.calnolio.lisa.widgets.search;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.SearchContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.search.SearchProvider}.
 * <p>
 * What a search field searches: {@link #search(String, SearchContext.SearchDirection)} takes the text and
 * runs the subclass's {@link #executeSearch}, which finds (and shows) the next hit from the pivot node, the
 * node a new search started from. The options and filters are offered to the user with the field.
 */
public abstract class SearchProvider {

	private final UIContext uiContext;
	private String searchString = "";
	private Object pivotNode;

	protected SearchProvider(UIContext uiContext) {
		this.uiContext = uiContext;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	/**
	 * Searches the text in the direction.
	 *
	 * @return the hit, or null
	 */
	public Object search(String text, SearchContext.SearchDirection direction) {
		setSearchString(text);
		return search(direction);
	}

	/**
	 * Searches the current {@link #getSearchString() search string} in the direction:
	 * {@link SearchContext.SearchDirection#NEW NEW} for a changed text, otherwise
	 * {@link SearchContext.SearchDirection#FORWARD FORWARD} or {@link SearchContext.SearchDirection#BACKWARD BACKWARD}.
	 *
	 * @return the hit, or null
	 */
	public Object search(SearchContext.SearchDirection direction) {
		return executeSearch(direction);
	}

	/**
	 * Finds the next hit for {@link #getSearchString()} and shows it.
	 *
	 * @return the hit, or null
	 */
	protected abstract Object executeSearch(SearchContext.SearchDirection direction);

	/**
	 * @return the options that say where the text is searched
	 */
	protected List<? extends SearchOption> getSearchInOptions() {
		return Collections.emptyList();
	}

	/**
	 * @return the options that say how the text is searched
	 */
	protected List<? extends SearchOption> getSearchOptions() {
		return Collections.emptyList();
	}

	/**
	 * @return the options the search field offers: where, then how the text is searched
	 */
	public final List<SearchOption> getOfferedSearchOptions() {
		List<SearchOption> options = new ArrayList<>(getSearchInOptions());
		options.addAll(getSearchOptions());
		return options;
	}

	/**
	 * @return the kinds of results that can be left out
	 */
	protected List<? extends SearchFilter> getSearchFilters() {
		return Collections.emptyList();
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString == null ? "" : searchString;
	}

	/**
	 * @return the node the current search started from
	 */
	protected Object getPivotNode() {
		return pivotNode;
	}

	protected void setPivotNode(Object pivotNode) {
		this.pivotNode = pivotNode;
	}
}
