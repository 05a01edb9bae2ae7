package com.calnolio.lisa.dependency;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.dependency.DependencyTree}.
 * <p>
 * The objects reachable from the start objects by "depends on" edges. {@link #calculateDependentObjectField(boolean)}
 * walks it and finds the circles.
 *
 * @param <T> the kind of the objects
 */
public final class DependencyTree<T> {

	private final List<T> roots;
	private final Map<T, List<T>> dependents;
	private final List<CircleReference<T>> circles = new ArrayList<>();
	private final Map<T, Boolean> reached = new IdentityHashMap<>();

	DependencyTree(List<T> roots, LinkedHashMap<T, List<T>> dependents) {
		this.roots = roots;
		this.dependents = dependents;
	}

	/**
	 * Walks the tree from the start objects and records every circle met.
	 *
	 * @param stopAtFirstCircle whether the walk ends at the first circle
	 */
	public void calculateDependentObjectField(boolean stopAtFirstCircle) {
		circles.clear();
		reached.clear();
		List<T> path = new ArrayList<>();
		for (T root : roots) {
			if (walk(root, path, stopAtFirstCircle)) {
				return;
			}
		}
	}

	/** @return whether the walk is to stop */
	private boolean walk(T object, List<T> path, boolean stopAtFirstCircle) {
		for (int i = 0; i < path.size(); i++) {
			if (path.get(i) == object) {
				circles.add(new CircleReference<>(new ArrayList<>(path.subList(i, path.size()))));
				return stopAtFirstCircle;
			}
		}
		if (reached.put(object, Boolean.TRUE) != null) {
			return false;
		}
		path.add(object);
		try {
			for (T dependent : dependents.getOrDefault(object, List.of())) {
				if (walk(dependent, path, stopAtFirstCircle)) {
					return true;
				}
			}
		} finally {
			path.remove(path.size() - 1);
		}
		return false;
	}

	/** @return whether {@code object} was reached from the start objects by the last walk */
	public boolean isReached(T object) {
		return reached.containsKey(object);
	}

	/** @return the circles found by the last walk */
	public Iterator<CircleReference<T>> getCircleReferences() {
		return circles.iterator();
	}
}
