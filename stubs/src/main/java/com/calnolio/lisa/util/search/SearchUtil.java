package com.calnolio.lisa.util.search;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.util.SearchContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.search.SearchUtil}: finds the next node that matches,
 * going through the trees in pre-order and wrapping around at the end.
 */
public final class SearchUtil {

	private SearchUtil() {
	}

	/**
	 * The node found, or null. A new search (also continued) starts at the start node itself, a forward search after it,
	 * a backward search before it and goes backwards.
	 */
	public static <T> T search(SearchContext searchContext, SearchStructureManager<T> manager) {
		List<T> nodes = new ArrayList<>();
		for (T root : manager.getRootNodes()) {
			collect(root, manager, nodes);
		}
		if (nodes.isEmpty()) {
			return null;
		}
		T start = manager.getNode(searchContext.getStartNode(), nodes.get(0));
		int startIndex = Math.max(0, nodes.indexOf(start));
		boolean backward = searchContext.getSearchDirection() == SearchContext.SearchDirection.BACKWARD;
		boolean inclusive = searchContext.getSearchDirection() == SearchContext.SearchDirection.NEW
				|| searchContext.getSearchDirection() == SearchContext.SearchDirection.NEW_CONTINUED;
		int size = nodes.size();
		for (int step = inclusive ? 0 : 1; step <= size; step++) {
			int index = Math.floorMod(backward ? startIndex - step : startIndex + step, size);
			if (step == size && inclusive) {
				break;
			}
			T node = nodes.get(index);
			if (manager.match(searchContext, node)) {
				return node;
			}
		}
		return null;
	}

	private static <T> void collect(T node, SearchStructureManager<T> manager, List<T> nodes) {
		if (node == null) {
			return;
		}
		nodes.add(node);
		for (T child : manager.getChildren(node)) {
			collect(child, manager, nodes);
		}
	}
}
