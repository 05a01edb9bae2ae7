package com.calnolio.lisa.widgets.treetable;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableModel}.
 * <p>
 * The data of an {@link LNTreeTable}: a tree of nodes (as in a Swing tree model, plus the parent of a
 * node), the columns and their labels (one or more label rows), and the value of each node in each
 * column. Changes are announced to the {@link Listener}s.
 */
public interface LNTreeTableModel {

	Object getRoot();

	/**
	 * Shows the tree from the given node on.
	 */
	void setRoot(Object root);

	Object getParent(Object node);

	Object getChild(Object parent, int index);

	int getChildCount(Object parent);

	int getIndexOfChild(Object parent, Object child);

	boolean isLeaf(Object node);

	int getColumnCount();

	int getColumnLabelRowCount();

	/**
	 * @return the label of the column in the given label row
	 */
	Object getColumnLabel(int labelRow, int column);

	/**
	 * @return the value of the node in the column
	 */
	Object getDataItem(Object node, int column);

	/**
	 * Writes values the user edited or pasted.
	 */
	void setDataItems(TreeDataItem[] dataItems);

	/**
	 * Moves the shown root up by the given number of levels (not above the model's own root).
	 */
	void folderUp(int levels);

	void addTreeTableModelListener(Listener listener);

	void removeTreeTableModelListener(Listener listener);

	/**
	 * Is told about changes of a tree table model or format model.
	 */
	interface Listener {
		void treeTableChanged(LNTreeTableModelEvent event);
	}
}
