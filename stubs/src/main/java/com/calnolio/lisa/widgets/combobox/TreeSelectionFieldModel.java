package com.calnolio.lisa.widgets.combobox;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel}. */
public class TreeSelectionFieldModel {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel.SelectionListener}. */
	public interface SelectionListener {
	}
}
