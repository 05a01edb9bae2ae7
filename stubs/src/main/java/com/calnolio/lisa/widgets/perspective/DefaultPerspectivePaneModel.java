package com.calnolio.lisa.widgets.perspective;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.DefaultPerspectivePaneModel}.
 * <p>
 * The perspectives in the order they were added, each with its location.
 */
public class DefaultPerspectivePaneModel extends AbstractPerspectivePaneModel {

	private final List<Perspective> perspectives = new ArrayList<>();
	private final List<Location> locations = new ArrayList<>();

	/** Adds {@code perspective} shown at {@code location}. */
	public void addPerspective(Perspective perspective, Location location) {
		perspectives.add(Objects.requireNonNull(perspective, "perspective"));
		locations.add(Objects.requireNonNull(location, "location"));
		fireModelChanged(perspective, null, location, OperationType.ADDED);
	}

	/** Removes {@code perspective}; nothing happens when it is not in the model. */
	public void removePerspective(Perspective perspective) {
		int index = indexOf(perspective);
		if (index >= 0) {
			perspectives.remove(index);
			Location old = locations.remove(index);
			fireModelChanged(perspective, old, null, OperationType.REMOVED);
		}
	}

	@Override
	public int getPerspectiveCount() {
		return perspectives.size();
	}

	@Override
	public Perspective getPerspective(int index) {
		return perspectives.get(index);
	}

	@Override
	public int indexOf(Perspective perspective) {
		return perspectives.indexOf(perspective);
	}

	@Override
	public Location getLocation(int index) {
		return locations.get(index);
	}

	@Override
	public void setLocation(int index, Location location) {
		Location old = locations.set(index, Objects.requireNonNull(location, "location"));
		if (old != location) {
			fireModelChanged(perspectives.get(index), old, location, OperationType.LOCATION_CHANGED);
		}
	}
}
