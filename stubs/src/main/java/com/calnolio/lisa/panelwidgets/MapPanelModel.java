package com.calnolio.lisa.panelwidgets;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.calnolio.lisa.beans.PropertyChangeFacade;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.MapPanelModel}.
 * <p>
 * A panel model that keeps its values in a map. Without a value comparator every {@link #set} tells the listeners; with
 * one, a set that leaves the value equal (comparator gives 0) tells nobody.
 */
public class MapPanelModel implements PanelModel {

	/** Compares values by {@code equals}: 0 when equal, otherwise not 0. */
	public static final Comparator<Object> DEFAULT_VALUE_COMPARATOR = (a, b) -> Objects.equals(a, b) ? 0 : 1;

	private final Map<String, Object> values = new HashMap<>();
	private final PanelModelSupport support = new PanelModelSupport(this);
	private final Comparator<Object> valueComparator;

	public MapPanelModel() {
		this(null);
	}

	public MapPanelModel(Comparator<Object> valueComparator) {
		this.valueComparator = valueComparator;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		return (T) values.get(key);
	}

	@Override
	public void set(String key, Object value) {
		Object old = values.put(key, value);
		if (valueComparator == null) {
			support.firePropertyChange(key);
		} else if (valueComparator.compare(old, value) != 0) {
			support.firePropertyChange(key, old, value);
		}
	}

	/** Stores {@code value} for {@code key} without telling anybody (e.g. while nobody listens yet). */
	protected void setWithoutFire(String key, Object value) {
		values.put(key, value);
	}

	@Override
	public void firePropertyChange(String key) {
		support.firePropertyChange(key);
	}

	@Override
	public PropertyChangeFacade getPropertyChangeFacade() {
		return support.getPropertyChangeFacade();
	}
}
