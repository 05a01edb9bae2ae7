package com.calnolio.lisa.widgets.tabbedpane;

import java.awt.Color;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.calnolio.lisa.beans.VetoException;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel}.
 * <p>
 * The tabs of an {@link LNTabbedPane}: each a component with title, symbol, tooltip, title colour and whether the user
 * may close it; one of them is the current tab. Listeners are asked before each change (they may veto it) and told
 * after it.
 */
public class DefaultLNTabbedPaneModel implements Iterable<Container> {

	/** One tab. */
	public static final class Tab {
		private final Container component;
		private Data title;
		private Symbol symbol;
		private Data tooltip;
		private Color foreground;
		private final boolean closable;

		Tab(Container component, Data title, Symbol symbol, Data tooltip, Color foreground, boolean closable) {
			this.component = component;
			this.title = title;
			this.symbol = symbol;
			this.tooltip = tooltip;
			this.foreground = foreground;
			this.closable = closable;
		}

		public Container getComponent() {
			return component;
		}

		public Data getTitle() {
			return title;
		}

		public Symbol getSymbol() {
			return symbol;
		}

		public Data getTooltip() {
			return tooltip;
		}

		/** @return the title colour, or null for the default */
		public Color getForeground() {
			return foreground;
		}

		/** @return whether the tab shows a button that closes it */
		public boolean isClosable() {
			return closable;
		}
	}

	private final List<Tab> tabs = new ArrayList<>();
	private final List<LNTabbedPaneModelListener> listeners = new CopyOnWriteArrayList<>();
	private int currentIndex = -1;

	public DefaultLNTabbedPaneModel() {
	}

	public void addLNTabbedPaneModelListener(LNTabbedPaneModelListener listener) {
		listeners.add(listener);
	}

	public void removeLNTabbedPaneModelListener(LNTabbedPaneModelListener listener) {
		listeners.remove(listener);
	}

	public void addTab(Container component, Data title) {
		addTab(component, title, null, null, null, false);
	}

	public void addTab(Container component, Data title, Symbol symbol) {
		addTab(component, title, symbol, null, null, false);
	}

	public void addTab(Container component, Data title, Symbol symbol, Data tooltip) {
		addTab(component, title, symbol, tooltip, null, false);
	}

	public void addTab(Container component, Data title, Symbol symbol, Data tooltip, boolean closable) {
		addTab(component, title, symbol, tooltip, null, closable);
	}

	public void addTab(Container component, Data title, Symbol symbol, Data tooltip, Color foreground, boolean closable) {
		insertTab(tabs.size(), component, title, symbol, tooltip, foreground, closable);
	}

	public void insertTab(int index, Container component, Data title, Symbol symbol, Data tooltip) {
		insertTab(index, component, title, symbol, tooltip, null, false);
	}

	public void insertTab(int index, Container component, Data title, Symbol symbol, Data tooltip, Color foreground) {
		insertTab(index, component, title, symbol, tooltip, foreground, false);
	}

	private void insertTab(int index, Container component, Data title, Symbol symbol, Data tooltip, Color foreground,
			boolean closable) {
		if (!mayChange(LNTabbedPaneModelEvent.TABS_CHANGED, index)) {
			return;
		}
		tabs.add(index, new Tab(component, title, symbol, tooltip, foreground, closable));
		if (currentIndex < 0) {
			currentIndex = 0;
		} else if (index <= currentIndex) {
			currentIndex++;
		}
		fireChanged(LNTabbedPaneModelEvent.TABS_CHANGED, index);
	}

	/** Changes title, symbol and tooltip of the tab at {@code index}. */
	public void setPropertiesAt(int index, Data title, Symbol symbol, Data tooltip) {
		setPropertiesAt(index, title, symbol, tooltip, tabs.get(index).foreground);
	}

	/** Changes title, symbol, tooltip and title colour of the tab at {@code index}. */
	public void setPropertiesAt(int index, Data title, Symbol symbol, Data tooltip, Color foreground) {
		if (!mayChange(LNTabbedPaneModelEvent.PROPERTIES_CHANGED, index)) {
			return;
		}
		Tab tab = tabs.get(index);
		tab.title = title;
		tab.symbol = symbol;
		tab.tooltip = tooltip;
		tab.foreground = foreground;
		fireChanged(LNTabbedPaneModelEvent.PROPERTIES_CHANGED, index);
	}

	/** Removes the tab at {@code index}. */
	public void removeTab(int index) {
		if (!mayChange(LNTabbedPaneModelEvent.TABS_CHANGED, index)) {
			return;
		}
		tabs.remove(index);
		if (index < currentIndex || currentIndex >= tabs.size()) {
			currentIndex--;
		}
		fireChanged(LNTabbedPaneModelEvent.TABS_CHANGED, index);
	}

	/** Removes the tab showing {@code component}; nothing happens when there is none. */
	public void removeTab(Container component) {
		int index = indexOf(component);
		if (index >= 0) {
			removeTab(index);
		}
	}

	public void removeAllTabs() {
		if (!mayChange(LNTabbedPaneModelEvent.TABS_CHANGED, -1)) {
			return;
		}
		tabs.clear();
		currentIndex = -1;
		fireChanged(LNTabbedPaneModelEvent.TABS_CHANGED, -1);
	}

	public int getTabCount() {
		return tabs.size();
	}

	public Container getTabAt(int index) {
		return tabs.get(index).component;
	}

	/** @return the tab at {@code index} with its properties */
	public Tab getTabPropertiesAt(int index) {
		return tabs.get(index);
	}

	/** @return the index of the tab showing {@code component}, or -1 */
	public int indexOf(Container component) {
		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i).component == component) {
				return i;
			}
		}
		return -1;
	}

	/** @return the current tab's component, or null when there are no tabs */
	public Container getCurrentTab() {
		return currentIndex < 0 ? null : tabs.get(currentIndex).component;
	}

	/** @return the current tab's index, or -1 */
	public int getCurrentTabIndex() {
		return currentIndex;
	}

	/** Makes the tab showing {@code component} the current one; nothing happens when there is none. */
	public void setCurrentTab(Container component) {
		setCurrentTabIndex(indexOf(component));
	}

	/** Makes the tab at {@code index} the current one. */
	public void setCurrentTabIndex(int index) {
		if (index < 0 || index >= tabs.size() || index == currentIndex) {
			return;
		}
		if (!mayChange(LNTabbedPaneModelEvent.CURRENT_TAB_CHANGED, index)) {
			return;
		}
		currentIndex = index;
		fireChanged(LNTabbedPaneModelEvent.CURRENT_TAB_CHANGED, index);
	}

	/** @return the tab components in order */
	@Override
	public Iterator<Container> iterator() {
		List<Container> components = new ArrayList<>();
		for (Tab tab : tabs) {
			components.add(tab.component);
		}
		return components.iterator();
	}

	private boolean mayChange(int actionType, int index) {
		LNTabbedPaneModelEvent e = new LNTabbedPaneModelEvent(this, actionType, index);
		try {
			for (LNTabbedPaneModelListener listener : listeners) {
				listener.modelWillChange(e);
			}
			return true;
		} catch (VetoException vetoed) {
			return false;
		}
	}

	private void fireChanged(int actionType, int index) {
		LNTabbedPaneModelEvent e = new LNTabbedPaneModelEvent(this, actionType, index);
		for (LNTabbedPaneModelListener listener : listeners) {
			listener.modelChanged(e);
		}
	}
}
