package com.calnolio.lisa.util.circle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.circle.CircleDetection}: finds a circle in the graph
 * reachable from a start node (depth first, nodes told apart by {@code equals}).
 */
public class CircleDetection {

	private final CircleNode start;
	private List<CircleNode> circlePath = Collections.emptyList();

	public CircleDetection(CircleNode start) {
		this.start = start;
	}

	/** Whether a circle is reachable from the start node; {@link #getCirclePath()} then gives it. */
	public boolean detect() {
		List<CircleNode> path = new ArrayList<>();
		List<Iterator<? extends CircleNode>> iterators = new ArrayList<>();
		Set<CircleNode> onPath = new HashSet<>();
		Set<CircleNode> done = new HashSet<>();
		path.add(start);
		onPath.add(start);
		iterators.add(start.getDescendants());
		while (!path.isEmpty()) {
			Iterator<? extends CircleNode> it = iterators.get(iterators.size() - 1);
			if (it != null && it.hasNext()) {
				CircleNode next = it.next();
				if (onPath.contains(next)) {
					List<CircleNode> circle = new ArrayList<>(path.subList(path.indexOf(next), path.size()));
					circle.add(next);
					circlePath = Collections.unmodifiableList(circle);
					return true;
				}
				if (done.add(next)) {
					path.add(next);
					onPath.add(next);
					iterators.add(next.getDescendants());
				}
			} else {
				onPath.remove(path.remove(path.size() - 1));
				iterators.remove(iterators.size() - 1);
			}
		}
		circlePath = Collections.emptyList();
		return false;
	}

	/** The circle found by {@link #detect()}: its nodes in order, the first repeated at the end; empty if there is none. */
	public List<CircleNode> getCirclePath() {
		return circlePath;
	}
}
