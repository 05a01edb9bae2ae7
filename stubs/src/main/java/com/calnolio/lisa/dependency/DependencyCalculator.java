package com.calnolio.lisa.dependency;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.dependency.DependencyCalculator}.
 * <p>
 * Builds the {@link DependencyTree} of the objects a {@link DependentObjectsHandler} gives: an object's dependents are
 * those of its possible dependents that {@linkplain DependentObject#isDependent depend on it}.
 *
 * @param <T> the kind of the objects
 */
public final class DependencyCalculator<T> {

	private final DependentObjectsHandler<T> handler;

	public DependencyCalculator(DependentObjectsHandler<T> handler) {
		this.handler = handler;
	}

	@SuppressWarnings("unchecked")
	public DependencyTree<T> calculateDependencyTree() {
		List<T> roots = new ArrayList<>();
		handler.getAllObjectsToCheck().forEachRemaining(roots::add);
		LinkedHashMap<T, List<T>> dependents = new LinkedHashMap<>();
		Deque<T> open = new ArrayDeque<>(roots);
		while (!open.isEmpty()) {
			T object = open.poll();
			if (dependents.containsKey(object)) {
				continue;
			}
			List<T> ofObject = new ArrayList<>();
			dependents.put(object, ofObject);
			if (object instanceof DependentObject) {
				for (Iterator<T> it = handler.getPossibleDependents(object); it.hasNext();) {
					T candidate = it.next();
					if (candidate != object && ((DependentObject<T>) object).isDependent(candidate)) {
						ofObject.add(candidate);
						open.add(candidate);
					}
				}
			}
		}
		return new DependencyTree<>(roots, dependents);
	}
}
