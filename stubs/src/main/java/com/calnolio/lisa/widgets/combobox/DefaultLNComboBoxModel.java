package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.beans.PropertyChangeFacade;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractListModel;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel}: a list of
 * items and the selected one. Replacing the items keeps the selection if it is still among them, else selects the first.
 *
 * @param <T> the type of the items
 */
public class DefaultLNComboBoxModel<T> extends AbstractListModel<Object> implements MutableLNComboBoxModel {

	private static final long serialVersionUID = 1L;

	private final List<Object> items = new ArrayList<>();
	private Object selectedItem;
	private boolean active;
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final transient PropertyChangeFacade facade = new PropertyChangeFacade(support);

	public DefaultLNComboBoxModel() {
	}

	public DefaultLNComboBoxModel(Collection<? extends T> items) {
		if (items != null) {
			this.items.addAll(items);
		}
		selectedItem = this.items.isEmpty() ? null : this.items.get(0);
	}

	public DefaultLNComboBoxModel(T[] items) {
		this(items == null ? null : Arrays.asList(items));
	}

	@Override
	public void setItemList(List<?> newItems) {
		items.clear();
		if (newItems != null) {
			items.addAll(newItems);
		}
		fireContentsChanged(this, 0, Math.max(0, items.size() - 1));
		if (selectedItem == null || !items.contains(selectedItem)) {
			setSelectedItem(items.isEmpty() ? null : items.get(0));
		}
	}

	@Override
	public void setItemList(Object[] newItems) {
		setItemList(newItems == null ? null : Arrays.asList(newItems));
	}

	/**
	 * @return the items, not to be changed
	 */
	public List<Object> getItemList() {
		return java.util.Collections.unmodifiableList(items);
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public Object getElementAt(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	@Override
	public void setSelectedItem(Object item) {
		if (!Objects.equals(selectedItem, item)) {
			Object old = selectedItem;
			selectedItem = item;
			fireContentsChanged(this, -1, -1);
			support.firePropertyChange(SELECTION_CHANGED, old, item);
		}
	}

	@Override
	public PropertyChangeFacade getPropertyChangeFacade() {
		return facade;
	}

	/**
	 * The items of this model are fixed, so it has no source to follow; it only remembers the state.
	 */
	@Override
	public void activate() {
		active = true;
	}

	@Override
	public void deactivate() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}
}
