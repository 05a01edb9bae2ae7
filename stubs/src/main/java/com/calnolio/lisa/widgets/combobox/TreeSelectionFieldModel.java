package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.treetable.LNTreeTableControlModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel}.
 * <p>
 * What a {@link TreeSelectionField} offers: one or more trees (each with its format, a title and a
 * symbol), the selected path, the objects the paths stand for, and the check of a path before it
 * becomes the selection.
 */
public interface TreeSelectionFieldModel {

	int getModelCount();

	LNTreeTableModel getModel(int index);

	LNTreeTableFormatModel getFormatModel(int index);

	/**
	 * @return the control model of the tree, or null
	 */
	LNTreeTableControlModel getControlModel(int index);

	boolean isRootVisible(int index);

	/**
	 * @return the title shown above the tree when there are several, or NIL
	 */
	Data getTitle(int index);

	Symbol getSymbol(int index);

	/**
	 * @return the selected path, {@link TreeSelectionFieldTreePath#EMPTY} for none
	 */
	TreeSelectionFieldTreePath getSelection();

	void setSelection(TreeSelectionFieldTreePath treePath);

	/**
	 * @throws SelectionException if the path may not be selected
	 */
	void checkSelection(TreeSelectionFieldTreePath treePath) throws SelectionException;

	/**
	 * @return the object the path stands for (its last node), null for the empty path
	 */
	Object toObject(TreeSelectionFieldTreePath treePath);

	/**
	 * @return the path of the object in the trees, {@link TreeSelectionFieldTreePath#EMPTY} if it is in none
	 */
	TreeSelectionFieldTreePath toTreePath(Object object);

	void addSelectionListener(SelectionListener listener);

	void removeSelectionListener(SelectionListener listener);

	/**
	 * Starts following the sources of the selection.
	 */
	void activate();

	void deactivate();

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel.SelectionListener}.
	 */
	@FunctionalInterface
	interface SelectionListener {
		void selectionChanged(TreeSelectionFieldTreePath oldSelection, TreeSelectionFieldTreePath newSelection);
	}
}
