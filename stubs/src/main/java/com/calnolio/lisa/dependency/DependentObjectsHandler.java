package com.calnolio.lisa.dependency;

import java.util.Iterator;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.dependency.DependentObjectsHandler}.
 * <p>
 * Gives a {@link DependencyCalculator} the objects to start from and, for each object, the objects that may depend on
 * it.
 *
 * @param <T> the kind of the objects
 */
public interface DependentObjectsHandler<T> {

	Iterator<T> getAllObjectsToCheck();

	Iterator<T> getPossibleDependents(T object);
}
