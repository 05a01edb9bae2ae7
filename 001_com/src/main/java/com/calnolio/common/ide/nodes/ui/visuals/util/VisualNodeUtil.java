/*
 * Builds read-only lists from varargs, optionally placed after the elements of an existing
 * collection.
 */
package com.calnolio.common.ide.nodes.ui.visuals.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class VisualNodeUtil {
	
	@SafeVarargs
	public static <T> List<T> getUnmodifiableList(T... objects) {
		return Collections.unmodifiableList(Arrays.asList(objects));
	}
	
	@SafeVarargs
	public static <T> List<T> getUnmodifiableList(Collection<T> coll, T... objects) {
		// Copying coll first keeps its elements ahead of objects, in coll's order, and later
		// changes to coll do not reach the result.
		List<T> targetList = new ArrayList<T>(coll);
		Collections.addAll(targetList, objects);
		return Collections.unmodifiableList(targetList);
	}

}
