package com.calnolio.lisa.useraction;

import java.util.Arrays;

import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.useraction.UserActionSelection}.
 * <p>
 * Which of the usual actions (new, delete, rename ...) the selection of a tree table allows; subclasses say what each
 * object allows.
 */
public abstract class UserActionSelection {

	private final LNTreeTableSelection selection;

	protected UserActionSelection(LNTreeTableSelection selection) {
		this.selection = selection;
	}

	/** @return the selected objects */
	public Object[] getSelectedObjects() {
		Object[] nodes = selection == null ? null : selection.getSelectedNodes();
		return nodes == null ? new Object[0] : nodes;
	}

	/** @return the object of the focused cell, else the only selected object, else null */
	public Object getCurrentObject() {
		LNTreeTableCell focused = selection == null ? null : selection.getFocusedCell();
		if (focused != null && focused.getNode() != null) {
			return focused.getNode();
		}
		Object[] selected = getSelectedObjects();
		return selected.length == 1 ? selected[0] : null;
	}

	/** @return whether objects (not just empty space) are selected */
	public boolean isOnlyNodesSelected() {
		Object[] selected = getSelectedObjects();
		return selected.length > 0 && Arrays.stream(selected).allMatch(o -> o != null);
	}

	/** @return whether a new object can be made in the current object */
	public boolean isNewActionEnabled() {
		Object current = getCurrentObject();
		return current != null && isNewActionable(current);
	}

	/** @return whether all selected objects can be deleted (never the root) */
	public boolean isDeleteActionEnabled() {
		Object[] selected = getSelectedObjects();
		return selected.length > 0 && Arrays.stream(selected).allMatch(o -> o != null && !isRoot(o) && isDeletable(o));
	}

	/** @return whether the only selected object can be renamed (never the root) */
	public boolean isRenameActionEnabled() {
		Object[] selected = getSelectedObjects();
		return selected.length == 1 && selected[0] != null && !isRoot(selected[0]) && isRenamable(selected[0]);
	}

	protected abstract int getChildCount(Object object);

	protected abstract boolean isRoot(Object object);

	protected abstract boolean isNewActionable(Object object);

	protected abstract boolean isCopyable(Object object);

	protected abstract boolean isCopyableAsHyperlink(Object object);

	protected abstract boolean isCuttable(Object object);

	protected abstract boolean isDeletable(Object object);

	protected abstract boolean isRenamable(Object object);

	protected abstract boolean isPastable(Object object, Object clipboardItem, byte mode);
}
