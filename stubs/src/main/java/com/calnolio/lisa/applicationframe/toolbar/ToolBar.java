package com.calnolio.lisa.applicationframe.toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.toolbar.ToolBar}.
 * <p>
 * The content of a toolbar: named groups of components, in order. Listeners hear of every change of the toolbar or its
 * groups, so the panels that show it can rebuild themselves.
 */
public class ToolBar {

	/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.toolbar.ToolBar.Listener}. */
	@FunctionalInterface
	public interface Listener {
		void toolBarChanged();
	}

	private final List<ToolBarGroup> groups = new ArrayList<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	public ToolBar() {
	}

	/** @return a new group named {@code name}, appended */
	public ToolBarGroup newGroup(String name) {
		ToolBarGroup group = new ToolBarGroup(name);
		addGroup(group);
		return group;
	}

	/** Appends {@code group}. */
	public void addGroup(ToolBarGroup group) {
		groups.add(group);
		group.setToolBar(this);
		fireToolBarChanged();
	}

	/** @return the group named {@code name}, appended first when there is none */
	public ToolBarGroup getOrCreateToolBarGroup(String name) {
		for (ToolBarGroup group : groups) {
			if (group.getName().equals(name)) {
				return group;
			}
		}
		return newGroup(name);
	}

	public ToolBarGroup[] getToolBarGroups() {
		return groups.toArray(new ToolBarGroup[0]);
	}

	public void addToolBarListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeToolBarListener(Listener listener) {
		listeners.remove(listener);
	}

	void fireToolBarChanged() {
		for (Listener listener : listeners) {
			listener.toolBarChanged();
		}
	}
}
