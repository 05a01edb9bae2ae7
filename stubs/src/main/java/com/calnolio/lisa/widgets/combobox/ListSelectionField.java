package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.selection.SelectionException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.ListSelectionField}.
 * <p>
 * A combo box over an {@link LNComboBoxModel}. With null allowed the list starts with an empty entry.
 * A {@link SelectionFieldValidator} checks the user's choice: a refused choice is not taken and the
 * reason is shown. Activating the field activates a {@link MutableLNComboBoxModel}, which then follows
 * its sources.
 *
 * @param <T> the type of the items
 */
public class ListSelectionField<T> extends SelectionField {

	private static final long serialVersionUID = 1L;

	private LNComboBoxModel originalModel;
	private transient SelectionFieldValidator<T> validator;
	private boolean nullAllowed;
	private boolean settingModel;

	public ListSelectionField() {
		this(new DefaultLNComboBoxModel<T>());
	}

	public ListSelectionField(T[] items) {
		this(new DefaultLNComboBoxModel<>(items));
	}

	public ListSelectionField(List<T> items) {
		this(new DefaultLNComboBoxModel<>(items));
	}

	public ListSelectionField(LNComboBoxModel model) {
		this(model, null);
	}

	public ListSelectionField(T[] items, SelectionFieldValidator<T> validator) {
		this(new DefaultLNComboBoxModel<>(items), validator);
	}

	public ListSelectionField(List<T> items, SelectionFieldValidator<T> validator) {
		this(new DefaultLNComboBoxModel<>(items), validator);
	}

	/**
	 * @param validator checks the user's choices, null to take every choice
	 */
	public ListSelectionField(LNComboBoxModel model, SelectionFieldValidator<T> validator) {
		this.validator = validator;
		setLNComboBoxModel(model);
	}

	/**
	 * @return the model of the items (without the empty entry)
	 */
	public LNComboBoxModel getLNComboBoxModel() {
		return originalModel;
	}

	/**
	 * @return the model given to the field (the same as {@link #getLNComboBoxModel()})
	 */
	public LNComboBoxModel getOriginalModel() {
		return originalModel;
	}

	public void setLNComboBoxModel(LNComboBoxModel model) {
		boolean active = isActivated();
		if (active && originalModel instanceof MutableLNComboBoxModel) {
			((MutableLNComboBoxModel) originalModel).deactivate();
		}
		this.originalModel = model == null ? new DefaultLNComboBoxModel<>() : model;
		settingModel = true;
		try {
			super.setModel(nullAllowed ? new NullItemModel(originalModel) : originalModel);
		} finally {
			settingModel = false;
		}
		if (active && originalModel instanceof MutableLNComboBoxModel) {
			((MutableLNComboBoxModel) originalModel).activate();
		}
	}

	@Override
	public void setModel(ComboBoxModel<Object> model) {
		if (settingModel || !(model instanceof LNComboBoxModel)) {
			super.setModel(model);
		} else {
			setLNComboBoxModel((LNComboBoxModel) model);
		}
	}

	/**
	 * @param nullAllowed whether an empty entry lets the user select nothing
	 */
	public void setNullAllowed(boolean nullAllowed) {
		if (this.nullAllowed != nullAllowed) {
			this.nullAllowed = nullAllowed;
			setLNComboBoxModel(originalModel);
		}
	}

	/**
	 * Selects the item; a choice of the user (while the popup is open or the field has the focus) is
	 * checked by the validator first.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void setSelectedItem(Object item) {
		if (validator != null && !Objects.equals(item, getSelectedItem()) && (isPopupVisible() || isFocusOwner())) {
			try {
				validator.checkSelection((T) item);
			} catch (SelectionException e) {
				showSelectionError(e);
				return;
			}
		}
		super.setSelectedItem(item);
	}

	@Override
	public void activate() {
		if (!isActivated() && originalModel instanceof MutableLNComboBoxModel) {
			((MutableLNComboBoxModel) originalModel).activate();
		}
		super.activate();
	}

	@Override
	public void deactivate() {
		if (isActivated() && originalModel instanceof MutableLNComboBoxModel) {
			((MutableLNComboBoxModel) originalModel).deactivate();
		}
		super.deactivate();
	}

	/**
	 * The items of a model with an empty entry in front.
	 */
	private static final class NullItemModel extends AbstractListModel<Object> implements LNComboBoxModel, ListDataListener, PropertyChangeListener {
		private static final long serialVersionUID = 1L;

		private final LNComboBoxModel model;

		NullItemModel(LNComboBoxModel model) {
			this.model = model;
			model.addListDataListener(this);
		}

		@Override
		public int getSize() {
			return model.getSize() + 1;
		}

		@Override
		public Object getElementAt(int index) {
			return index == 0 ? null : model.getElementAt(index - 1);
		}

		@Override
		public void setSelectedItem(Object item) {
			model.setSelectedItem(item);
		}

		@Override
		public Object getSelectedItem() {
			return model.getSelectedItem();
		}

		@Override
		public PropertyChangeFacade getPropertyChangeFacade() {
			return model.getPropertyChangeFacade();
		}

		@Override
		public void intervalAdded(ListDataEvent e) {
			fireContentsChanged(this, -1, -1);
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			fireContentsChanged(this, -1, -1);
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
			fireContentsChanged(this, e.getIndex0() < 0 ? -1 : e.getIndex0() + 1, e.getIndex1() < 0 ? -1 : e.getIndex1() + 1);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			fireContentsChanged(this, -1, -1);
		}
	}
}
