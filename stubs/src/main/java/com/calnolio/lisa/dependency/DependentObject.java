package com.calnolio.lisa.dependency;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.dependency.DependentObject}.
 * <p>
 * An object others depend on.
 *
 * @param <T> the kind of the objects
 */
public interface DependentObject<T> {

	/** @return whether {@code object} depends on this object */
	boolean isDependent(T object);
}
