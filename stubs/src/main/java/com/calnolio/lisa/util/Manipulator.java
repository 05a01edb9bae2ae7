package com.calnolio.lisa.util;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.Manipulator}.
 * <p>
 * Changes an object in place, e.g. the selected text of a text area.
 *
 * @param <T> the type of the object changed
 */
@FunctionalInterface
public interface Manipulator<T> {
	void manipulate(T target);
}
