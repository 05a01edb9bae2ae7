package com.calnolio.lisa.panelwidgets;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import com.calnolio.lisa.beans.PropertyChangeFacade;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelComboBoxModel}.
 * <p>
 * The model of a combo box whose selection is the value of a key of a {@link PanelModel} (without model it keeps the
 * selection itself). The items are set by {@link #setItemList}. While activated it follows changes of the key.
 * Selection changes can be vetoed by the listeners at {@link #getVetoableChangeFacade()} and are told as property
 * {@value #SELECTION_CHANGED} at {@link #getPropertyChangeFacade()}.
 *
 * @param <T> the kind of the items
 */
public class PanelComboBoxModel<T> extends AbstractListModel<Object> implements ComboBoxModel<Object> {

	private static final long serialVersionUID = 1L;

	/** The property fired when the selection changed. */
	public static final String SELECTION_CHANGED = "selectionChanged";

	private final List<Object> items = new ArrayList<>();
	private final transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private final transient PropertyChangeFacade changeFacade = new PropertyChangeFacade(changeSupport);
	private final transient VetoableChangeSupport vetoableSupport = new VetoableChangeSupport(this);
	private final transient PropertyChangeListener modelListener = e -> selectionShownChanged(e.getOldValue(), e.getNewValue());
	private transient PanelModel model;
	private String key;
	private transient Object ownSelection;
	private boolean active;

	/** A model that is bound later ({@link #setModelAndKey}) or keeps its selection itself. */
	public PanelComboBoxModel() {
	}

	public PanelComboBoxModel(PanelModel model, String key) {
		setModelAndKey(model, key);
	}

	/** Binds the selection to {@code key} of {@code model} (null: the model keeps it itself). */
	public void setModelAndKey(PanelModel model, String key) {
		boolean wasActive = active;
		deactivate();
		this.model = model;
		this.key = key;
		if (wasActive) {
			activate();
		}
		fireContentsChanged(this, -1, -1);
	}

	/** Starts following the key's value. */
	public void activate() {
		if (!active && model != null) {
			model.getPropertyChangeFacade().addPropertyChangeListener(key, modelListener);
		}
		active = true;
		fireContentsChanged(this, -1, -1);
	}

	/** Stops following the key's value. */
	public void deactivate() {
		if (active && model != null) {
			model.getPropertyChangeFacade().removePropertyChangeListener(key, modelListener);
		}
		active = false;
	}

	public boolean isActivated() {
		return active;
	}

	/** Shows {@code items} (in order) as the choices. */
	public void setItemList(List<?> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		fireContentsChanged(this, 0, Math.max(0, this.items.size() - 1));
	}

	/** Shows {@code items} (in order) as the choices. */
	public void setItemList(Object[] items) {
		setItemList(items == null ? null : Arrays.asList(items));
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public Object getElementAt(int index) {
		return items.get(index);
	}

	@Override
	public Object getSelectedItem() {
		return model == null ? ownSelection : model.get(key);
	}

	/** Selects {@code item} (writes it to the key) unless a listener vetoes. */
	@Override
	public void setSelectedItem(Object item) {
		Object old = getSelectedItem();
		if (Objects.equals(old, item)) {
			return;
		}
		try {
			vetoableSupport.fireVetoableChange("selectedItem", old, item);
		} catch (PropertyVetoException vetoed) {
			fireContentsChanged(this, -1, -1);
			return;
		}
		if (model == null) {
			ownSelection = item;
			selectionShownChanged(old, item);
		} else {
			model.set(key, item);
			if (!active) {
				selectionShownChanged(old, item);
			}
		}
	}

	private void selectionShownChanged(Object old, Object selected) {
		fireContentsChanged(this, -1, -1);
		changeSupport.firePropertyChange(SELECTION_CHANGED, old, selected);
	}

	/** @return where listeners for {@value #SELECTION_CHANGED} register */
	public PropertyChangeFacade getPropertyChangeFacade() {
		return changeFacade;
	}

	/** @return where listeners that may veto a selection register */
	public VetoableChangeSupport getVetoableChangeFacade() {
		return vetoableSupport;
	}
}
