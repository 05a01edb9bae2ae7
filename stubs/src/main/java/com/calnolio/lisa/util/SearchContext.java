package com.calnolio.lisa.util;

import java.util.Locale;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.SearchContext}.
 * <p>
 * A text search through a structure: the text searched for, the node it starts from, whether case matters, and the
 * direction. {@link #found(String)} tells whether a text contains the searched text.
 */
public class SearchContext {

	/** How a search goes on: a new search, a new search continued from its start, forward or backward. */
	public enum SearchDirection {
		NEW, NEW_CONTINUED, FORWARD, BACKWARD;
	}

	private final String searchString;
	private Object startNode;
	private final boolean caseSensitive;
	private final SearchDirection searchDirection;

	public SearchContext(String searchString, Object startNode, boolean caseSensitive,
			SearchDirection searchDirection) {
		this.searchString = searchString == null ? "" : searchString;
		this.startNode = startNode;
		this.caseSensitive = caseSensitive;
		this.searchDirection = searchDirection;
	}

	/** @return the text searched for */
	public Object getSearchObject() {
		return searchString;
	}

	public Object getStartNode() {
		return startNode;
	}

	public void setStartNode(Object startNode) {
		this.startNode = startNode;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public SearchDirection getSearchDirection() {
		return searchDirection;
	}

	/** @return whether the text contains the searched text */
	public boolean found(String text) {
		return found(text, searchString);
	}

	/** @return whether the text contains the other text, ignoring case unless this search minds it */
	public boolean found(String text, String searched) {
		if (text == null || searched == null) {
			return false;
		}
		return caseSensitive ? text.contains(searched)
				: text.toLowerCase(Locale.ROOT).contains(searched.toLowerCase(Locale.ROOT));
	}
}
