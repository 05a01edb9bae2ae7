package com.calnolio.lisa.widgets.combobox;

import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.MutableLNComboBoxModel}: a combo
 * box model whose items can be replaced, and which follows its sources only while it is active.
 */
public interface MutableLNComboBoxModel extends LNComboBoxModel {

	void setItemList(List<?> items);

	void setItemList(Object[] items);

	void activate();

	void deactivate();
}
