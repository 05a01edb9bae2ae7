package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.selection.SelectionException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.TreeSelectionValidator}: decides
 * whether the user may select a path of a tree selection field.
 */
@FunctionalInterface
public interface TreeSelectionValidator {

	/**
	 * @throws SelectionException with the message shown to the user if the path may not be selected
	 */
	void checkSelection(TreeSelectionFieldTreePath treePath) throws SelectionException;
}
