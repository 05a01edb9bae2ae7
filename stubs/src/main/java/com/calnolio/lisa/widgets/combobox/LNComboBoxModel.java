package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.beans.PropertyChangeFacade;

import javax.swing.ComboBoxModel;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.LNComboBoxModel}: the items and
 * the selection of a {@link ListSelectionField}; a change of the selection is also told as property
 * {@link #SELECTION_CHANGED}.
 */
public interface LNComboBoxModel extends ComboBoxModel<Object> {

	/** The property told when the selected item changes. */
	String SELECTION_CHANGED = "selectionChanged";

	PropertyChangeFacade getPropertyChangeFacade();
}
