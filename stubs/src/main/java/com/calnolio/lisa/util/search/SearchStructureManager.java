package com.calnolio.lisa.util.search;

import java.util.List;

import com.calnolio.lisa.util.SearchContext;

/** Stands in for the framework type {@code com.calnolio.lisa.util.search.SearchStructureManager}: the tree {@link SearchUtil} searches. */
public interface SearchStructureManager<T> {

	/** The node that {@code object} stands for; null stands for {@code containerNode}. */
	T getNode(Object object, T containerNode);

	/** The parent, or null for a root. */
	T getParent(T node);

	List<T> getChildren(T node);

	/** Whether the node matches the search. */
	boolean match(SearchContext searchContext, T node);

	/** The roots of the searched trees. */
	List<T> getRootNodes();
}
