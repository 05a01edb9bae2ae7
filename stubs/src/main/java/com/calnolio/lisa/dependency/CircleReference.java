package com.calnolio.lisa.dependency;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.dependency.CircleReference}.
 * <p>
 * A circle of dependencies: each item depends on the one before it, the first on the last.
 *
 * @param <T> the kind of the objects
 */
public final class CircleReference<T> {

	private final List<T> circleItems;

	CircleReference(List<T> circleItems) {
		this.circleItems = Collections.unmodifiableList(circleItems);
	}

	/** @return the items of the circle in dependency order */
	public List<T> getCircleItems() {
		return circleItems;
	}

	@Override
	public String toString() {
		return circleItems.toString();
	}
}
