package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel}.
 * <p>
 * Base of tree table models. Subclasses give the tree (parent, children), the columns and the values;
 * this class keeps the shown root (which can move below and back up to the {@link #modelRoot}),
 * the listeners, and hands user interaction to a {@link UserInteractionController}.
 */
public abstract class AbstractLNTreeTableViewModel implements LNTreeTableModel, LNTreeTableControlModel {

	/** The root of the whole model; the shown root never moves above it. */
	protected Object modelRoot;

	private Object root;
	private boolean active;
	private UserInteractionController userInteractionController;
	private final List<LNTreeTableModel.Listener> listeners = new ArrayList<>();

	/**
	 * @param root the root, shown and of the model
	 */
	protected AbstractLNTreeTableViewModel(Object root) {
		this.root = root;
		this.modelRoot = root;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	/**
	 * Shows the tree from the given node on.
	 */
	public void setRoot(Object root) {
		this.root = root;
		fireTreeTableTotalReset();
	}

	/**
	 * @return whether the whole model is shown
	 */
	public boolean isModelRootEqualsViewRoot() {
		return root == modelRoot || (root != null && root.equals(modelRoot));
	}

	@Override
	public void folderUp(int levels) {
		Object newRoot = root;
		for (int i = 0; i < levels && newRoot != null && newRoot != modelRoot; i++) {
			Object parent = getParent(newRoot);
			if (parent == null) {
				break;
			}
			newRoot = parent;
		}
		if (newRoot != root) {
			setRoot(newRoot);
		}
	}

	@Override
	public abstract Object getParent(Object node);

	@Override
	public abstract Object getChild(Object parent, int index);

	@Override
	public abstract int getChildCount(Object parent);

	@Override
	public abstract int getIndexOfChild(Object parent, Object child);

	@Override
	public abstract boolean isLeaf(Object node);

	@Override
	public abstract int getColumnCount();

	@Override
	public abstract int getColumnLabelRowCount();

	@Override
	public abstract Object getColumnLabel(int labelRow, int column);

	@Override
	public abstract Object getDataItem(Object node, int column);

	/**
	 * Writes a value the user edited or pasted.
	 *
	 * @return whether the value was taken
	 */
	protected abstract boolean setDataItem(Object node, int column, Object value);

	@Override
	public void setDataItems(TreeDataItem[] dataItems) {
		boolean changed = false;
		for (TreeDataItem item : dataItems) {
			changed |= setDataItem(item.getNode(), item.getColumn(), item.getValue());
		}
		if (changed) {
			fireTreeTableDataChanged();
		}
	}

	/**
	 * @return the path from the shown root to the node, or null if the node is not below the shown root
	 */
	public TreePath getPath(Object node) {
		List<Object> nodes = new ArrayList<>();
		Object current = node;
		while (current != null) {
			nodes.add(0, current);
			if (current == root || current.equals(root)) {
				return new TreePath(nodes.toArray());
			}
			current = getParent(current);
		}
		return null;
	}

	/**
	 * @return the node's symbol: its own if it has one, else none
	 */
	public Symbol getSymbol(Object node) {
		Symbol symbol = null;
		if (node instanceof FormatableNode) {
			symbol = ((FormatableNode) node).getSymbol();
		} else if (node instanceof SymbolOwner) {
			symbol = ((SymbolOwner) node).getSymbol();
		}
		return symbol == null ? Symbol.NIL : symbol;
	}

	/**
	 * @return the symbol shown in a cell (of the tree column): by default the node's ({@link #getSymbol(Object)})
	 */
	public Symbol getSymbol(LNTreeTableCell cell) {
		return getSymbol(cell.getNode());
	}

	/**
	 * @return the tool tip of a cell, or null for none
	 */
	public Data getToolTip(LNTreeTableCell cell, boolean expanded) {
		return null;
	}

	/**
	 * @param controller decides the popup menus and reacts to interactions, null for none
	 */
	public void setUserInteractionController(UserInteractionController controller) {
		this.userInteractionController = controller;
	}

	@Override
	public UserActionList getUserActionList(LNTreeTableContext context) {
		return userInteractionController == null ? UserActionList.EMPTY_USER_ACTION_LIST : userInteractionController.getUserActionList(context);
	}

	@Override
	public boolean isSingleClickInteractable(LNTreeTableCell cell) {
		return userInteractionController != null && userInteractionController.isSingleClickInteractable(cell);
	}

	@Override
	public void userInteracted(LNTreeTableUserInteractionEvent event) {
		if (userInteractionController != null) {
			userInteractionController.userInteracted(event);
		}
	}

	/**
	 * Starts listening to whatever the model shows.
	 */
	public void activate() {
		active = true;
	}

	/**
	 * Stops listening to whatever the model shows.
	 */
	public void deactivate() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public void addTreeTableModelListener(LNTreeTableModel.Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeTreeTableModelListener(LNTreeTableModel.Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the tree tables that the tree may have changed anywhere.
	 */
	public void fireTreeTableTotalReset() {
		fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.TOTAL_RESET));
	}

	/**
	 * Tells the tree tables that values changed.
	 */
	public void fireTreeTableDataChanged() {
		fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.DATA_CHANGED));
	}

	/**
	 * Tells the tree tables that values changed (the same as {@link #fireTreeTableDataChanged()}).
	 */
	public void fireTableDataChanged() {
		fireTreeTableDataChanged();
	}

	protected void fireTreeTableModelEvent(LNTreeTableModelEvent event) {
		for (LNTreeTableModel.Listener listener : new ArrayList<>(listeners)) {
			listener.treeTableChanged(event);
		}
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel.UserInteractionController}.
	 */
	public interface UserInteractionController {

		UserActionList getUserActionList(LNTreeTableContext context);

		boolean isSingleClickInteractable(LNTreeTableCell cell);

		void userInteracted(LNTreeTableUserInteractionEvent event);
	}
}
