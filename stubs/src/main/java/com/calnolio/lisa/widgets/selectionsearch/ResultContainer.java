package com.calnolio.lisa.widgets.selectionsearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.selectionsearch.ResultContainer}: the hits
 * of a search, the searched text, whether there were more hits than are kept, and per facet the number of
 * hits of each facet value.
 *
 * @param <T> the type of the hits
 */
public class ResultContainer<T> {

	private final List<T> searchResults;
	private final boolean overMaxResultSize;
	private final String searchString;
	private final Map<String, Map<Data, Integer>> facetToCountMap;

	public ResultContainer(List<T> searchResults, boolean overMaxResultSize, String searchString, Map<String, Map<Data, Integer>> facetToCountMap) {
		this.searchResults = new ArrayList<>(searchResults);
		this.overMaxResultSize = overMaxResultSize;
		this.searchString = searchString;
		this.facetToCountMap = facetToCountMap == null ? Collections.emptyMap() : facetToCountMap;
	}

	/**
	 * @return a container without hits and without searched text
	 */
	public static <T> ResultContainer<T> empty() {
		return empty("");
	}

	/**
	 * @return a container without hits for the searched text
	 */
	public static <T> ResultContainer<T> empty(String searchString) {
		return new ResultContainer<>(Collections.emptyList(), false, searchString, Collections.emptyMap());
	}

	/**
	 * @return the hits (the container's own list, which {@link #sortSearchResults} sorts)
	 */
	public List<T> getSearchResults() {
		return searchResults;
	}

	public boolean isEmpty() {
		return searchResults.isEmpty();
	}

	public boolean isOverMaxResultSize() {
		return overMaxResultSize;
	}

	public String getSearchString() {
		return searchString;
	}

	public Map<String, Map<Data, Integer>> getFacetToCountMap() {
		return facetToCountMap;
	}

	/**
	 * @return the number of hits per value of the facet (empty if the facet was not counted)
	 */
	public Map<Data, Integer> getFacetToCountMap(String facet) {
		Map<Data, Integer> counts = facetToCountMap.get(facet);
		return counts == null ? Collections.emptyMap() : counts;
	}

	/**
	 * Sorts the hits in place.
	 */
	public void sortSearchResults(Comparator<? super T> comparator) {
		searchResults.sort(comparator);
	}
}
