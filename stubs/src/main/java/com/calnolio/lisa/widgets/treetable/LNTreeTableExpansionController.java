package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController}.
 * <p>
 * Decides, node by node from the root down, whether a tree table node is expanded: {@link #KEEP},
 * {@link #COLLAPSE} (its subtree keeps its states for when it is expanded again), {@link #EXPAND}, or
 * {@link #COLLAPSE_ALL} (its whole subtree is collapsed). The nested user actions and {@link ShowLevels}
 * are the usual controllers.
 */
public interface LNTreeTableExpansionController {

	byte KEEP = 0;
	byte COLLAPSE = 1;
	byte EXPAND = 2;
	byte COLLAPSE_ALL = 4;

	/**
	 * @param path the path of a node that has children
	 * @return what happens to the node
	 */
	byte getExpansionMode(LNTreeTableModel model, LNTreeTableSelection selection, TreePath path);

	/**
	 * @return the number of path components of the focused cell's path, or 1 if nothing is focused
	 */
	static int focusedLevel(LNTreeTableSelection selection) {
		LNTreeTableCell focused = selection == null ? null : selection.getFocusedCell();
		return focused == null || focused.getTreePath() == null ? 1 : focused.getTreePath().getPathCount();
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController.ShowLevels}:
	 * expands the nodes of the first levels (the root is level 1) and collapses the others.
	 */
	public static class ShowLevels implements LNTreeTableExpansionController {
		private final int levels;

		public ShowLevels(int levels) {
			this.levels = levels;
		}

		@Override
		public byte getExpansionMode(LNTreeTableModel model, LNTreeTableSelection selection, TreePath path) {
			return path.getPathCount() <= levels ? EXPAND : COLLAPSE;
		}
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController.CollapseAllUserAction}:
	 * collapses everything below the root.
	 */
	public static class CollapseAllUserAction extends AbstractUserAction {
		private static final long serialVersionUID = 1L;
		private final Expandable expandable;

		public CollapseAllUserAction(UIContext uiContext, Expandable expandable) {
			super(uiContext, UIText.DE("Alle Ebenen zuklappen"), Symbol.FOLDER_COLLAPSE_16);
			this.expandable = expandable;
		}

		@Override
		protected void execute(ActionEvent e) {
			expandable.expandPathes((model, selection, path) -> path.getPathCount() <= 1 ? EXPAND : COLLAPSE_ALL);
		}
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController.CollapseToCurrentLevelUserAction}:
	 * collapses the level of the focused node and all levels below it.
	 */
	public static class CollapseToCurrentLevelUserAction extends AbstractUserAction {
		private static final long serialVersionUID = 1L;
		private final Expandable expandable;

		public CollapseToCurrentLevelUserAction(UIContext uiContext, Expandable expandable) {
			super(uiContext, UIText.DE("Bis zur aktuellen Ebene zuklappen"));
			this.expandable = expandable;
		}

		@Override
		protected void execute(ActionEvent e) {
			expandable.expandPathes((model, selection, path) -> path.getPathCount() >= focusedLevel(selection) ? COLLAPSE_ALL : KEEP);
		}
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController.ExpandAllUserAction}:
	 * expands every node.
	 */
	public static class ExpandAllUserAction extends AbstractUserAction {
		private static final long serialVersionUID = 1L;
		private final Expandable expandable;

		public ExpandAllUserAction(UIContext uiContext, Expandable expandable) {
			super(uiContext, UIText.DE("Alle Ebenen aufklappen"));
			this.expandable = expandable;
		}

		@Override
		protected void execute(ActionEvent e) {
			expandable.expandPathes((model, selection, path) -> EXPAND);
		}
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController.ExpandNextLevelUserAction}:
	 * expands the nodes of the focused node's level, so one more level shows.
	 */
	public static class ExpandNextLevelUserAction extends AbstractUserAction {
		private static final long serialVersionUID = 1L;
		private final Expandable expandable;

		public ExpandNextLevelUserAction(UIContext uiContext, Expandable expandable) {
			super(uiContext, UIText.DE("N\u00e4chste Ebene aufklappen"));
			this.expandable = expandable;
		}

		@Override
		protected void execute(ActionEvent e) {
			expandable.expandPathes((model, selection, path) -> path.getPathCount() <= focusedLevel(selection) ? EXPAND : KEEP);
		}
	}
}
