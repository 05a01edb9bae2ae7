/*
 * Binds key strokes to named tree-editing commands and runs those commands against a TreeView's
 * selection, focus and item hierarchy. A static initializer fills three shared maps: key strokes
 * to command ids, command ids to Swing actions, and command ids to constraint predicates. Each
 * action and constraint finds the TreeEditor for the ActionEvent through
 * TreeEditorUtil.getTreeEditor and calls the matching command or is-check on that editor's
 * behavior, so every command works on the single TreeView given to the constructor. Reordering
 * goes through isMove and move, which both use shiftSelection to compute the new order of a
 * parent's children before move applies it.
 */
package com.calnolio.common.ide.editor.tree.core;

import com.calnolio.common.ide.widgets.AbstractMultipleSelectionModel;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.collections.ObservableList;

import javax.swing.AbstractAction;
import javax.swing.Action;

import ln.base_util.Predicates;

import org.jetbrains.annotations.NotNull;

/**
 * The only instance state is the TreeView; all command bookkeeping lives in the static maps, so
 * every instance shares the same bindings.
 */
public class TreeEditorBehavior<T extends AbstractTreeItem> {
	/**
	 * Keyed by command id and filled only by registerAction during static initialization.
	 */
	public static final HashMap<String, Action> ACTIONS = new HashMap<>();
	/**
	 * Each predicate yields false when no TreeEditor can be resolved from the event.
	 */
	public static final HashMap<String, Predicate<ActionEvent>> CONSTRAINTS = new HashMap<>();
	/**
	 * Several strokes may map to one id, and CANCEL_EDIT has a registered action but no stroke
	 * here.
	 */
	public static final HashMap<LNKeyStroke, String> KEY_BINDINGS = new HashMap<>();

	public static final String COLLAPSE_ALL = "CollapseAll";
	public static final String COLLAPSE_ITEM = "CollapseItem";
	public static final String DELETE_ITEMS = "DeleteItems";
	public static final String CANCEL_EDIT = "CancelEdit";
	public static final String EDIT_ITEM = "EditItem";
	public static final String EXPAND_ALL = "ExpandAll";
	public static final String EXPAND_ITEM = "ExpandItem";
	public static final String MOVE_DOWN = "MoveDown";
	public static final String MOVE_UP = "MoveUp";
	public static final String SELECT_ALL = "SelectAll";
	public static final String SELECT_NEXT = "SelectNext";
	public static final String SELECT_PREVIOUS = "SelectPrevious";
	public static final String CLEAR_SELECTION = "ClearSelection";
	public static final String TRAVERSE_DOWN = "TraverseDown";
	public static final String TRAVERSE_DOWN_SIBLING = "TraverseDownSibling";
	public static final String TRAVERSE_UP = "TraverseUp";
	public static final String TRAVERSE_UP_SIBLING = "TraverseUpSibling";
	public static final String TRAVERSE_LEFT = "TraverseLeft";
	public static final String TRAVERSE_RIGHT = "TraverseRight";

	static {
		// The shifted collapse and expand strokes are bound to the whole-tree commands, while the
		// unshifted strokes named COLLAPSE_ALL and EXPAND_ALL are bound to the single-item
		// commands.
		KEY_BINDINGS.put(LNKeyStroke.COLLAPSE_ALL_NUM_SHIFT, COLLAPSE_ALL);
		KEY_BINDINGS.put(LNKeyStroke.COLLAPSE_ALL_SHIFT, COLLAPSE_ALL);
		KEY_BINDINGS.put(LNKeyStroke.COLLAPSE_ALL, COLLAPSE_ITEM);
		KEY_BINDINGS.put(LNKeyStroke.COLLAPSE_ALL_NUM, COLLAPSE_ITEM);
		KEY_BINDINGS.put(LNKeyStroke.DELETE_SELECTION, DELETE_ITEMS);
		KEY_BINDINGS.put(LNKeyStroke.ENTER, EDIT_ITEM);
		KEY_BINDINGS.put(LNKeyStroke.EXPAND_ALL, EXPAND_ITEM);
		KEY_BINDINGS.put(LNKeyStroke.EXPAND_ALL_NUM, EXPAND_ITEM);
		KEY_BINDINGS.put(LNKeyStroke.EXPAND_ALL_SHIFT, EXPAND_ALL);
		KEY_BINDINGS.put(LNKeyStroke.EXPAND_ALL_NUM_SHIFT, EXPAND_ALL);
		// Ctrl+Alt+Down and Ctrl+Alt+Up reorder the selected siblings through move.
		KEY_BINDINGS.put(LNKeyStroke.create(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), MOVE_DOWN);
		KEY_BINDINGS.put(LNKeyStroke.create(KeyEvent.VK_UP, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), MOVE_UP);
		KEY_BINDINGS.put(LNKeyStroke.SELECT_ALL, SELECT_ALL);
		KEY_BINDINGS.put(LNKeyStroke.SELECT_DOWN_WITH_CTRL_DOWN, SELECT_NEXT);
		KEY_BINDINGS.put(LNKeyStroke.SELECT_UP_WITH_CTRL_DOWN, SELECT_PREVIOUS);
		KEY_BINDINGS.put(LNKeyStroke.ESCAPE, CLEAR_SELECTION);
		KEY_BINDINGS.put(LNKeyStroke.TRAVERSE_DOWN, TRAVERSE_DOWN);
		KEY_BINDINGS.put(LNKeyStroke.TRAVERSE_DOWN_WITH_CTRL_DOWN, TRAVERSE_DOWN_SIBLING);
		KEY_BINDINGS.put(LNKeyStroke.TRAVERSE_UP, TRAVERSE_UP);
		KEY_BINDINGS.put(LNKeyStroke.TRAVERSE_UP_WITH_CTRL_DOWN, TRAVERSE_UP_SIBLING);
		KEY_BINDINGS.put(LNKeyStroke.TRAVERSE_LEFT, TRAVERSE_LEFT);
		KEY_BINDINGS.put(LNKeyStroke.TRAVERSE_RIGHT, TRAVERSE_RIGHT);

		// The ids passed here must equal the values in KEY_BINDINGS, because a stroke is resolved
		// to an id first and the id then selects the action and constraint.
		registerAction(COLLAPSE_ALL, TreeEditorBehavior::collapseAll, TreeEditorBehavior::isCollapseAll);
		registerAction(COLLAPSE_ITEM, TreeEditorBehavior::collapseItem, TreeEditorBehavior::isCollapseItem);
		registerAction(DELETE_ITEMS, TreeEditorBehavior::deleteItems, TreeEditorBehavior::isDeleteItems);
		registerAction(CANCEL_EDIT, TreeEditorBehavior::cancelEdit, TreeEditorBehavior::isCancelEdit);
		registerAction(EDIT_ITEM, TreeEditorBehavior::edit, TreeEditorBehavior::isEdit);
		registerAction(EXPAND_ALL, TreeEditorBehavior::expandAll, TreeEditorBehavior::isExpandAll);
		registerAction(EXPAND_ITEM, TreeEditorBehavior::expandItem, TreeEditorBehavior::isExpandItem);
		registerAction(MOVE_DOWN, TreeEditorBehavior::moveDown, TreeEditorBehavior::isMoveDown);
		registerAction(MOVE_UP, TreeEditorBehavior::moveUp, TreeEditorBehavior::isMoveUp);
		registerAction(SELECT_ALL, TreeEditorBehavior::selectAll, TreeEditorBehavior::isSelectAll);
		registerAction(SELECT_NEXT, TreeEditorBehavior::selectNext, TreeEditorBehavior::isSelectNext);
		registerAction(SELECT_PREVIOUS, TreeEditorBehavior::selectPrevious, TreeEditorBehavior::isSelectPrevious);
		registerAction(CLEAR_SELECTION, TreeEditorBehavior::clearSelection, TreeEditorBehavior::isClearSelection);
		registerAction(TRAVERSE_DOWN, TreeEditorBehavior::traverseDown, TreeEditorBehavior::isTraverseDown);
		registerAction(TRAVERSE_DOWN_SIBLING, TreeEditorBehavior::traverseDownSibling, TreeEditorBehavior::isTraverseDownSibling);
		registerAction(TRAVERSE_UP, TreeEditorBehavior::traverseUp, TreeEditorBehavior::isTraverseUp);
		registerAction(TRAVERSE_UP_SIBLING, TreeEditorBehavior::traverseUpSibling, TreeEditorBehavior::isTraverseUpSibling);
		registerAction(TRAVERSE_LEFT, TreeEditorBehavior::traverseLeft, TreeEditorBehavior::isTraverseLeft);
		registerAction(TRAVERSE_RIGHT, TreeEditorBehavior::traverseRight, TreeEditorBehavior::isTraverseRight);
	}

	/**
	 * Never reassigned; each command reads its root, selection and focus from this view on each
	 * call.
	 */
	@NotNull
	private final TreeView<T> treeView;

	public TreeEditorBehavior(@NotNull TreeView<T> treeView){
		this.treeView = treeView;
	}

	/**
	 * These getters return the static maps themselves, so a change made through one instance is
	 * seen by all instances.
	 */
	public HashMap<String, Predicate<ActionEvent>> getConstraints() {
		return CONSTRAINTS;
	}

	public HashMap<LNKeyStroke, String> getKeyBindings() {
		return KEY_BINDINGS;
	}

	public HashMap<String, Action> getActions() {
		return ACTIONS;
	}

	@NotNull
	protected TreeView<T> getTreeView() {
		return treeView;
	}

	/**
	 * Returns early for a missing root, a collapsed root or a leaf root.
	 */
	public void collapseAll() {
		T root = treeView.getRoot();
		if(root == null) {
			return;
		}
		if(!root.isExpanded() || root.isLeaf()) {
			return;
		}

		// With the root shown, collapsing the root hides the whole tree; with the root hidden that
		// would empty the view, so only the root's non-leaf children are collapsed. Flags of
		// deeper items are left as they are.
		if(treeView.isShowRoot()) {
			root.setExpanded(false);
		} else {
			root.getChildren().stream().filter(Predicates.not(AbstractTreeItem::isLeaf)).forEach(i -> i.setExpanded(false));
		}

		// The visible rows have changed, so a scroll event is fired for the focused index.
		treeView.fireScrollEvent(treeView.getFocusModel().getFocusedIndex());
	}

	public void collapseItem() {
		T selItem = treeView.getSelectionModel().getSelectedItem();
		// isNavigable rejects a null item, a root that is collapsed or childless, and a collapsed
		// direct child of a hidden root.
		if(isNavigable(selItem, treeView.getRoot(), treeView.isShowRoot())) {
			selItem.setExpanded(false);
		}
	}

	public void expandAll() {
		T root = treeView.getRoot();
		if(root == null) {
			return;
		}

		// Walks the subtree from the root in pre-order, filtered by the non-leaf predicate, and
		// expands the items it yields, including a hidden root.
		TreeItem.<AbstractTreeItem>traverse().preOrderStream(root, Predicates.not(AbstractTreeItem::isLeaf)).forEach(i -> i.setExpanded(true));

		treeView.fireScrollEvent(treeView.getFocusModel().getFocusedIndex());
	}

	public void expandItem() {
		T item = treeView.getSelectionModel().getSelectedItem();
		// Leaves are skipped; an item that is already expanded is set expanded again.
		if(isExpandable(item)) {
			item.setExpanded(true);
		}
	}

	public void selectAll() {
		treeView.getSelectionModel().selectAll();
	}

	/**
	 * Works from the focus index, not the selection: the first call selects the focused row, and
	 * later calls add the row below with select, keeping the rows already selected. With 5 rows
	 * and focus on row 4 already selected, nothing changes.
	 */
	public void selectNext() {
		int selIdx = treeView.getFocusModel().getFocusedIndex();
		if(selIdx == -1) {
			return;
		}

		final AbstractMultipleSelectionModel<T> selModel = treeView.getSelectionModel();
		if(!selModel.isSelected(selIdx)) {
			selModel.select(selIdx);
		} else if(selIdx < treeView.getItemCount() - 1) {
			selModel.select(selIdx + 1);
		}
	}

	/**
	 * Mirror of selectNext; the upper bound check keeps a focus index past the last row from being
	 * stepped back from.
	 */
	public void selectPrevious() {
		int selIdx = treeView.getFocusModel().getFocusedIndex();
		if(selIdx == -1) {
			return;
		}

		final AbstractMultipleSelectionModel<T> selModel = treeView.getSelectionModel();
		if(!selModel.isSelected(selIdx)) {
			selModel.select(selIdx);
		} else if(selIdx > 0 && selIdx < treeView.getItemCount()) {
			treeView.getSelectionModel().select(selIdx - 1);
		}
	}

	public void clearSelection() {
		treeView.getSelectionModel().clearSelection();
	}

	/**
	 * On an expanded item the selection is replaced by its first child; on a collapsed item the
	 * item is expanded and the selection stays. An expanded item without children changes nothing.
	 */
	public void traverseRight() {
		T focused = treeView.getFocusModel().getFocusedItem();

		if(!isExpandable(focused)) {
			return;
		}

		if(focused.isExpanded()) {
			// The cast assumes the children of a T item are themselves T items.
			ObservableList<T> fChildren = (ObservableList<T>) focused.getChildren();
			if(!fChildren.isEmpty()) {
				AbstractMultipleSelectionModel<T> selModel = treeView.getSelectionModel();
				selModel.clearSelection();
				selModel.select(treeView.getIndex(fChildren.get(0)));
			}
		} else {
			focused.setExpanded(true);
		}
	}

	/**
	 * An expanded non-leaf item is collapsed; otherwise the selection jumps to its parent. Because
	 * isNavigable rejects a collapsed direct child of a hidden root, the hidden root is not
	 * selected this way, while an expanded child of it passes and is collapsed.
	 */
	public void traverseLeft() {
		T focused = treeView.getFocusModel().getFocusedItem();

		if(!isNavigable(focused, treeView.getRoot(), treeView.isShowRoot())) {
			return;
		}

		if(focused.isExpanded() && !focused.isLeaf()) {
			focused.setExpanded(false);
		} else {
			AbstractMultipleSelectionModel<T> selModel = treeView.getSelectionModel();
			selModel.clearSelection();
			selModel.select(treeView.getIndex(focused.getParent()));
		}
	}

	/**
	 * If the focused row is not yet selected it is only selected; once it is, clearAndSelect
	 * replaces the selection with the row below. At the last row nothing happens.
	 */
	public void traverseDown() {
		int selectedIndex = treeView.getFocusModel().getFocusedIndex();

		final AbstractMultipleSelectionModel<T> selModel = treeView.getSelectionModel();
		if(!selModel.isSelected(selectedIndex)) {
			selModel.select(selectedIndex);
		} else if(selectedIndex >= 0 && selectedIndex < treeView.getItemCount() - 1){
			selModel.clearAndSelect(selectedIndex + 1); // move new selection to item below
		}
	}

	/**
	 * Jumps over the focused item's descendants to its next sibling and makes that sibling the
	 * only selection; with no next sibling nothing changes.
	 */
	public void traverseDownSibling() {
		T focused = treeView.getFocusModel().getFocusedItem();
		if(focused != null) {
			T sibling = (T) focused.nextSibling();
			if(sibling != null) {
				AbstractMultipleSelectionModel<T> selModel = treeView.getSelectionModel();
				selModel.clearSelection();
				selModel.select(treeView.getIndex(sibling));
			}
		}
	}

	/**
	 * Same two steps as traverseDown, moving to the row above; at row 0 nothing happens.
	 */
	public void traverseUp() {
		int selectedIndex = treeView.getFocusModel().getFocusedIndex();

		final AbstractMultipleSelectionModel<T> selModel = treeView.getSelectionModel();
		if(!selModel.isSelected(selectedIndex)) {
			selModel.select(selectedIndex);
		} else if(selectedIndex > 0 && selectedIndex < treeView.getItemCount()) {
			treeView.getSelectionModel().clearAndSelect(selectedIndex - 1); // move selection to item above
		}
	}

	/**
	 * Counterpart of traverseDownSibling using the previous sibling.
	 */
	public void traverseUpSibling() {
		T focused = treeView.getFocusModel().getFocusedItem();
		if(focused != null) {
			T sibling = (T) focused.previousSibling();
			if(sibling != null) {
				AbstractMultipleSelectionModel<T> selModel = treeView.getSelectionModel();
				selModel.clearSelection();
				selModel.select(treeView.getIndex(sibling));
			}
		}
	}

	public void deleteItems() {
		// The guard requires every non-null selected item to be deletable and the selection to
		// pass notContainsRelatives.
		if(!isDeleteItems()) {
			return;
		}

		List<T> selectedItems = treeView.getSelectionModel().getSelectedItems();

		// A hidden root cannot be deleted, so a selection containing it deletes nothing; a shown
		// root clears the whole tree, and the loop below still detaches the other selected items
		// from their parents.
		if(selectedItems.contains(treeView.getRoot())) {
			if(!treeView.isShowRoot()) {
				return;
			}
			treeView.setRoot(null);
		}

		for(T item : selectedItems) {
			// Items without a parent, such as the root, are skipped.
			T p = (T) item.getParent();
			if(p != null) {
				p.getChildren().remove(item);
			}
		}
	}

	/**
	 * A shift of -1 moves the selected siblings one place toward the front of their parent's child
	 * list; moveDown uses +1 toward the end.
	 */
	public void moveUp() {
		move(-1);
	}

	public void moveDown() {
		move(+1);
	}

	/**
	 * Edits the selection model's selected item, not the focused one; an empty selection does
	 * nothing.
	 */
	public void edit() {
		T selectedItem = treeView.getSelectionModel().getSelectedItem();

		if(selectedItem == null) {
			return;
		}

		treeView.edit(selectedItem);
	}

	public void cancelEdit() {
		// Passing null is how this class ends an edit; isCancelEdit enables it only while
		// getEditedItem is non-null, and isEdit only while it is null, so the two never hold
		// together.
		treeView.edit(null);
	}

	// Check actions

	public boolean isExpandAll() {
		T root = treeView.getRoot();
		boolean showRoot = treeView.isShowRoot();
		// skip drops the first pre-order element, the root, when the root is hidden. The result is
		// true when any remaining non-leaf item is collapsed.
		return root != null && TreeItem.<T>traverse().preOrderStream(root, Predicates.not(T::isLeaf)).skip(showRoot ? 0 : 1).anyMatch(Predicates.not(T::isExpanded));
	}

	public boolean isExpandItem() {
		T selItem = treeView.getSelectionModel().getSelectedItem();
		return isExpandable(selItem) && !selItem.isExpanded();
	}

	public boolean isCollapseAll() {
		T root = treeView.getRoot();
		boolean showRoot = treeView.isShowRoot();
		// Same walk as isExpandAll, but true when any considered non-leaf item is expanded.
		return root != null && TreeItem.<T>traverse().preOrderStream(root, Predicates.not(T::isLeaf)).skip(showRoot ? 0 : 1).anyMatch(T::isExpanded);
	}

	public boolean isCollapseItem() {
		T selItem = treeView.getSelectionModel().getSelectedItem();
		// Stricter than collapseItem's own guard: it also requires a non-leaf, expanded item.
		return selItem != null
				&& !selItem.isLeaf() && selItem.isExpanded()
				&& isNavigable(selItem, treeView.getRoot(), treeView.isShowRoot());
	}

	public boolean isTraverseRight() {
		T focused = treeView.getFocusModel().getFocusedItem();

		return isExpandable(focused);
	}

	public boolean isTraverseLeft() {
		T focused = treeView.getFocusModel().getFocusedItem();

		return (focused != null) && isNavigable(focused, treeView.getRoot(), treeView.isShowRoot());
	}

	public boolean isSelectAll() {
		ObservableList<Integer> selectedIndices = treeView.getSelectionModel().getSelectedIndices();
		if(treeView.getItemCount() == 0) return false;
		for(int i = 0; i < treeView.getItemCount(); i++) {
			if(!selectedIndices.contains(i)) {
				return false;
			}
		}
		return true;
	}

	public boolean isSelectNext() {
		AbstractMultipleSelectionModel<T> selModel = treeView.getSelectionModel();
		int selIdx = treeView.getFocusModel().getFocusedIndex();
		return selIdx != -1 && (selModel.isSelected(selIdx) || selIdx < treeView.getItemCount() - 1);
	}

	public boolean isSelectPrevious() {
		AbstractMultipleSelectionModel<T> selModel = treeView.getSelectionModel();
		int selIdx = treeView.getFocusModel().getFocusedIndex();
		return selIdx != -1 && (selModel.isSelected(selIdx) || selIdx < treeView.getItemCount());
	}

	public boolean isClearSelection() {
		return !treeView.getSelectionModel().isEmpty();
	}

	public boolean isTraverseDownSibling() {
		T focused = treeView.getFocusModel().getFocusedItem();
		return !treeView.getSelectionModel().isSelected(focused) || (focused != null && focused.nextSibling() != null);
	}

	public boolean isTraverseUp() {
		int selectedIndex = treeView.getFocusModel().getFocusedIndex();
		// Mirrors traverseUp: true when the focused row is unselected, so the action selects it,
		// or when a row above it exists.
		return !treeView.getSelectionModel().isSelected(selectedIndex) || (selectedIndex > 0 && selectedIndex < treeView.getItemCount());
	}

	public boolean isTraverseDown() {
		int selectedIndex = treeView.getFocusModel().getFocusedIndex();
		// Mirrors traverseDown: true when the focused row is unselected or a row below it exists.
		return !treeView.getSelectionModel().isSelected(selectedIndex) || (selectedIndex >= 0 && selectedIndex < treeView.getItemCount() - 1);
	}

	public boolean isTraverseUpSibling() {
		T focused = treeView.getFocusModel().getFocusedItem();
		return !treeView.getSelectionModel().isSelected(focused) || (focused != null && focused.previousSibling() != null);
	}

	public boolean isEdit() {
		return treeView.getEditedItem() == null;
	}

	public boolean isCancelEdit() {
		return treeView.getEditedItem() != null;
	}

	public boolean isDeleteItems() {
		var selectedItems = getTreeView().getSelectionModel().getSelectedItems();
		// Null entries are ignored, so a selection of [null, a, b] with a and b deletable yields
		// [a, b]; a single non-deletable item disables the whole command.
		var filtered = new ArrayList<T>(selectedItems.size());
		for (var item: selectedItems) {
			if(item != null) {
				if(!item.isDeletable()) {
					return false;
				} else {
					filtered.add(item);
				}
			}
		}

		return !filtered.isEmpty()
				&& TreeItem.reverseTraverse().notContainsRelatives(filtered);
	}

	public boolean isMoveUp() {
		return isMove(-1);
	}

	public boolean isMoveDown() {
		return isMove(1);
	}


	/**
	 * Moves a selection of objects in an arbitrary list-like collection as far as shiftCount in direction shiftCount
	 * @param selection the selected items in the list
	 * @param list the list in which the selection is contained
	 * @param shiftCount the direction and number of items the selection is shifted. Negative numbers shift up (-1 = previous item), and positive numbers shift down (1 = next item)
	 * @param <T> type of object for the selection and list collection
	 * @return the new list with the shifted elements, or null if shiftCount == 0 or nothing was shifted
	 */
	protected static <T extends AbstractTreeItem> List<T> shiftSelection(final List<? extends T> selection, final List<? extends T> list, int shiftCount) {
		if(shiftCount == 0) {
			return null;
		}

		// The copy is edited while the original list keeps the old order for the lookups and for
		// the final comparison.
		ArrayList<T> newList = new ArrayList<>(list);

		if(shiftCount < 0) {

			// Walking forward lets a run of selected items move up together: list [a,b,c,d],
			// selection {b,c}, shift -1 swaps b with a to give [b,a,c,d], then c with a to give
			// [b,c,a,d]. A selected item at index 0 stays, and the item after it stays too because
			// its target is selected. The callers here pass only -1 or +1.
			for(int i = 0; i < list.size(); i++) {
				T t = list.get(i);
				if(selection.contains(t)) {
					int idx = i + shiftCount; // shift up
					if(idx >= 0 && !selection.contains(newList.get(idx))) {
						Collections.swap(newList, i, idx); // swap elements
					}
				}
			}

		} else if(shiftCount > 0){

			// Walking backward does the same for moves down: [a,b,c,d] with {b,c} and shift +1
			// becomes [a,b,d,c] and then [a,d,b,c].
			for(int i = list.size() - 1; i >= 0; i--) {
				T t = list.get(i);
				if(selection.contains(t)) {
					int idx = i + shiftCount; // shift down
					if(idx < list.size() && !selection.contains(newList.get(idx))) {
						Collections.swap(newList, i, idx); // swap elements
					}
				}
			}

		}
		// A run already at the edge produces an unchanged list and therefore null, for example
		// {a,b} in [a,b,c] with shift -1; an empty input list also yields null.
		return newList.isEmpty() || list.equals(newList) ? null : newList;
	}

	protected void move(int shiftCount) {
		// isMove already computed the same shift once; the result is recomputed here on the
		// children as they are now.
		if(!isMove(shiftCount)) {
			return;
		}

		AbstractMultipleSelectionModel<T> selModel = treeView.getSelectionModel();
		T mainItem = selModel.getSelectedItem();
		// The selection is copied before the children are reordered and the selection is cleared,
		// so it can be restored afterwards.
		var selection = new ArrayList<T>(selModel.getSelectedItems());
		T parent = (T) mainItem.getParent();

		assert parent != null; // isMove ensured that only siblings with a common parent are selected

		final var shiftedChildren = shiftSelection(selection, new ArrayList<T>((List<T>) parent.getChildren()), shiftCount);
		if(shiftedChildren != null) {
			// shiftedChildren is a permutation of the current children, so sorting by each child's
			// position in it reorders the parent's own list in place to the computed order.
			parent.getChildren().sort(Comparator.comparingInt(shiftedChildren::indexOf));

			// Adjust selection and focus
			selModel.clearSelection();
			// The moved group is selected again, and mainItem is selected last so the final select
			// call is on the item getSelectedItem returned before the move.
			selModel.selectItems(selection);
			selModel.select(mainItem);
		}
	}

	protected boolean isMove(int shiftCount) {
		AbstractMultipleSelectionModel<T> selectionModel = treeView.getSelectionModel();

		// There must be a selection
		if(selectionModel.isEmpty() || selectionModel.getItemCount() < 1) {
			return false;
		}

		if(selectionModel.getSelectedItem() == null) return false;

		var selection = new ArrayList<T>(selectionModel.getSelectedItems());

		// The parent is taken from the first selected item; containsOnlySiblings below ensures the
		// other items share it.
		var peakItem = selection.get(0);
		if(peakItem == null) return false;
		T parent = (T) peakItem.getParent();

		// An only child has nowhere to move.
		if(parent == null || parent.getChildren().size() <= 1) { // parent must have children other than only-child
			return false;
		}

		// Only Siblings may be selected
		return TreeItem.reverseTraverse().containsOnlySiblings(selection)
				&& shiftSelection(selection, new ArrayList<T>((List<T>) parent.getChildren()), shiftCount) != null;
	}

	/**
	 * Registers an action and its constraint under the given id
	 * @param id a unique command ID
	 * @param action an action to be performed (from TreeEditor context)
	 * @param constraint a constraint, that tests, if the <code>action</code> may be performed (in TreeEditor context).
	 */
	private static void registerAction(String id, Consumer<TreeEditorBehavior<?>> action, Predicate<TreeEditorBehavior> constraint) {
		// Create the command and register its constraint
		ACTIONS.put(id, new AbstractAction(id) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Events whose source and permanent focus owner lie outside any TreeEditor do
				// nothing.
				TreeEditor<?> treeEditor = TreeEditorUtil.getTreeEditor(e);
				if(treeEditor != null) {
					action.accept(treeEditor.getBehavior());
				}
			}
		});
		// The constraint is null-checked, yet every call in the static initializer passes one.
		CONSTRAINTS.put(id, (ActionEvent e) -> {
			if(constraint != null) {
				TreeEditor treeEditor = TreeEditorUtil.getTreeEditor(e);
				if(treeEditor != null) {
					return constraint.test(treeEditor.getBehavior());
				}
			}
			return false;
		});
	}

	/**
	 * Determines, if {@code item} can be navigated from or collapsed. A collapsed direct child of a hidden root
	 * and a root that is collapsed or has no children are excluded
	 * @param item a nullable T item
	 * @param treeRoot the tree's root item
	 * @param showRoot whether the root must be taken into account
	 * @return true if {@code item} and {@code treeRoot} are not null and {@code item} is not excluded
	 */
	private static <T> boolean isNavigable(AbstractTreeItem item, AbstractTreeItem treeRoot, boolean showRoot) {
		// Example with a hidden root R and a collapsed child C of R: showRoot is false, C is not
		// expanded and R is C's parent, so the first test fails. An expanded C passes it.
		if(item != null && treeRoot != null && (showRoot || item.isExpanded() || !treeRoot.equals(item.getParent()))) {
			// The root itself passes only when it is expanded and has children, so a shown root
			// that is collapsed yields false.
			if(!treeRoot.equals(item) || treeRoot.isExpanded() && !treeRoot.getChildren().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines if {@code item} is not a leaf and is therefor expandable
	 * @param item a (nullable) T item
	 * @return true if the {@code item} can be expanded
	 */
	private static <T> boolean isExpandable(AbstractTreeItem item) {
		return item != null && !item.isLeaf();
	}
}
