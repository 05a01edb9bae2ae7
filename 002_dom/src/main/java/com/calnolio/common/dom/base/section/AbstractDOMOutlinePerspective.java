/*
 * Shows a DOM node tree in a tree table that sits below a toolbar with set-as-root, one-level-up,
 * expand/collapse and print buttons. The constructor builds the layout, creates the view model
 * from the section config, and gives it to the tree table as both data model and control model.
 * Root changes go through the view model, and then the root's visibility is recomputed from the
 * config. applySelection moves a selection onto paths under the current view root and drops nodes
 * outside that subtree. Subclasses supply the title, the outermost root node and one extra
 * expansion action.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.excel.export.ExcelExportObject;
import com.calnolio.lisa.excel.export.LNTreeTableExcelExportTree;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.widgets.ColorFadingPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.perspective.Perspective;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.treetable.Expandable;
import com.calnolio.lisa.widgets.treetable.LNExpandedNodesController;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.treetable.TreePathRange;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.Util;

public abstract class AbstractDOMOutlinePerspective extends LNPanel implements Perspective {

	private final LNTreeTable treeTable = new LNTreeTable();
	private final DOMExplorerViewModel viewModel;
	private final DOMExplorerConfig config;

	/**
	 * The view model receives the DOM root of rootNode, not rootNode itself. The tree table must
	 * exist before this runs, because the layout and the view model both refer to it.
	 */
	AbstractDOMOutlinePerspective(DOMUIContext context, DOMSectionConfig sectionConfig,
			DOMExplorerConfig config, AbstractDOMNode rootNode) {
		this.config = config;

		setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(
				LookAndFeel.EXPLORER_BORDER_COLOR));
		setBackground(Color.white);
		setMinimumSize(new Dimension(0, 0));

		LNPanel toolbarPanel = new ColorFadingPanel(LookAndFeel.FADING_COLOR_TITLE_COMPONENTS);
		toolbarPanel.setBorder(BorderFactory.getDefaultBorderFactory().createMatteBorder(
				0, 0, 1, 0, LookAndFeel.MAIN_MENU_BORDER_COLOR));

		HorizontalFormFlowLayout hflow = HorizontalFormFlowLayout.createNoGap(toolbarPanel);
		hflow.addColumn(new SetAsRootUserAction(context).createToolbarButton());
		hflow.addColumn(new FolderUpUserAction(context).createToolbarButton());
		hflow.addColumn(new ExpandCollapseUserAction(context).createToolbarButton());
		// The same print handler object is passed for both handler parameters of the print button.
		DOMOutlinePerspectivePrintHandler printHandler = new DOMOutlinePerspectivePrintHandler(this);
		hflow.addColumn(LNButtonFactory.createPrintSectionButton(context, printHandler,
				printHandler, false));

		InnerFormPanel form = new InnerFormPanel();
		FormLayout formlayout = FormLayout.createDefault(form);
		formlayout.add(0, 0, treeTable, FormAlignment.BOTH_FILL);
		formlayout.addColumnToFillIfSpaceAvailable(0);
		formlayout.addRowToFillIfSpaceAvailable(0);

		VerticalFormFlowLayout vflow = VerticalFormFlowLayout.createEmbeddedDefault(this);
		vflow.addRow(toolbarPanel);
		vflow.addCrunchableAndFillableRow(form, 10);
		vflow.setVerticalGapBefore(form, FormGap.NO_GAP);

		viewModel = sectionConfig.createDOMExplorerViewModel(context, rootNode.getDOMRootNode(), config);

		treeTable.setRenderOuterCellBorder(false);
		treeTable.setAddCPMenuItems(false);
		treeTable.getDefaultCellFormat().setBorderStyle(3, null);
		treeTable.setModel(viewModel);
		treeTable.setFormatModel(sectionConfig.createNodeFormatModel(context));
		// The view model serves as both the data model and the control model, so data and user
		// interaction go through one object.
		treeTable.setControlModel(viewModel);
		// Root visibility is decided from the view model's current root, so it has to follow
		// setModel. folderUp and tryChangeRoot recompute it every time the root changes.
		treeTable.setRootVisible(config.isRootVisible(viewModel.getRoot()));
		treeTable.setUsable(true);
		// This is set last because the expansion controller wraps the tree table, which already
		// holds the view model.
		viewModel.setExpandedNodesController(new LNExpandedNodesController(treeTable));
	}

	abstract String getDOMTitle();
	abstract AbstractDOMNode getRootNode();
	abstract AbstractUserAction createCustomUserAction(UIContext context, Expandable expandable);
	@Override public final LNPanel getComponent() {
		return this;
	}

	/**
	 * This hook does nothing by default. applySelection calls it with the focused node before the
	 * converted selection is applied.
	 */
	void onFocusedNodeChanged(AbstractDOMNode node) {}

	final LNTreeTable getTreeTable() {
		return treeTable;
	}

	final DOMExplorerViewModel getViewModel() {
		return viewModel;
	}

	/**
	 * A data change only refreshes values. structureChanged rebuilds the tree through resetTree.
	 */
	@Override public final void dataChanged() {
		viewModel.refreshData();
	}

	@Override public final void structureChanged() {
		viewModel.resetTree();
	}

	final void addSelectionListener(final LNTreeTableSelectionListener l) {
		getTreeTable().getSelectionModel().addSelectionListener(l);
	}

	final void removeSelectionListener(final LNTreeTableSelectionListener l) {
		getTreeTable().getSelectionModel().removeSelectionListener(l);
	}

	final DOMExplorerConfig getConfig() {
		return config;
	}

	/**
	 * The focused node is reported before the selection changes, and the reported node is the
	 * original one, even if it later turns out to lie outside the current root.
	 */
	final void applySelection(final LNTreeTableSelection sel) {
		final LNTreeTableCell focusedCell = sel.getFocusedCell();
		if (focusedCell != null) {
			onFocusedNodeChanged((AbstractDOMNode) focusedCell.getNode());
		}
		getTreeTable().getSelectionModel().setSelection(convertSelection(sel), true, true);
	}

	/**
	 * This does not check whether the root is already at the top. FolderUpUserAction makes that
	 * check before it calls here.
	 */
	final void folderUp() {
		getViewModel().folderUp(1);
		getTreeTable().setRootVisible(getConfig()
				.isRootVisible(getViewModel().getRoot()));
	}

	/**
	 * Returns false for a null node, or when the root is hidden and newRoot already equals the
	 * view model's model root. Otherwise it sets the root, recomputes visibility and returns true.
	 */
	final boolean tryChangeRoot(final AbstractDOMNode newRoot) {
		if (newRoot == null) {
			return false;
		}
		if (!getTreeTable().isRootVisible() && getViewModel().getModelRoot().equals(newRoot)) {
			return false;
		}
		getViewModel().setRoot(newRoot);
		getTreeTable().setRootVisible(getConfig()
				.isRootVisible(newRoot));
		return true;
	}

	/**
	 * Recurses through the parents until it reaches the current view root, which is compared by
	 * identity. For example, if C's parent is B and B's parent is the root R, the calls give [R],
	 * then [R,B], then [R,B,C]. A chain that ends at a parentless node other than R yields null.
	 */
	final TreePath toTreePath(final AbstractDOMNode node) {
		if (node == null) {
			return null;
		}
		if (node == getViewModel().getRoot()) {
			return new TreePath(node);
		}
		if (node.getParent() == null) {
			return null; // => not a visible node
		}
		final TreePath pPath = toTreePath(node.getParent());
		return pPath == null ? null : pPath.pathByAddingChild(node);
	}

	/**
	 * Each range is rebuilt on its node's path under the current root, and its column range is
	 * kept. Ranges whose node lies outside the root are dropped, and if none are left the result
	 * is EMPTY.
	 */
	private LNTreeTableSelection convertSelection(final LNTreeTableSelection sel) {
		final List<TreePathRange> list = new ArrayList<>();
		for (final LNTreeTableSelection.RangeIterator i = sel.rangeIterator(); i.hasNext();) {
			final TreePathRange origRange = i.next();
			final TreePath origPath = origRange.getTreePath();
			final AbstractDOMNode lastCompo = (AbstractDOMNode) origPath.getLastPathComponent();
			final TreePath newPath = toTreePath(lastCompo);
			if (newPath != null) {
				list.add(new TreePathRange(newPath, origRange.getColumnRange()));
			}
		}

		if (list.isEmpty()) {
			return LNTreeTableSelection.EMPTY;
		}

		final TreePathRange[] newRanges = list.toArray(new TreePathRange[list.size()]);
		LNTreeTableCell newFocused = convertCell(sel.getFocusedCell());
		// If the old focus is outside the root, focus falls back to the first kept range. For a
		// range on path [R,B] starting at column 2, the new focus is cell ([R,B], 2).
		if (newFocused == null) {
			newFocused = new LNTreeTableCell(newRanges[0].getTreePath(), newRanges[0]
					.getColumnRange().getStartColumn());
		}

		// The two virtual keyboard cells are converted in the same way and may become null.
		return new LNTreeTableSelection(newRanges, newFocused, convertCell(sel
				.getVirtualKeyboardTraverseCell()), convertCell(sel
				.getVirtualKeyboardSelectCell()));
	}

	final PrintableComponent getPrintableComponent() {
		return getTreeTable();
	}

	final ExcelExportObject createExcelExport() {
		return new LNTreeTableExcelExportTree(getTreeTable(), true,
				getPerspectiveTitle());
	}

	final void kill() {
		getViewModel().kill();
	}

	/**
	 * Returns null for a null cell or for a node outside the current root. Otherwise it returns a
	 * cell on the new path with the same column.
	 */
	private LNTreeTableCell convertCell(final LNTreeTableCell oldFocused) {
		if (oldFocused == null) {
			return null;
		}
		final TreePath newFocusedPath = toTreePath((AbstractDOMNode) oldFocused.getNode());
		return newFocusedPath == null ? null : new LNTreeTableCell(newFocusedPath,
				oldFocused.getColumn());
	}

	/**
	 * Opens a popup menu with expand next level, expand all, a separator, collapse to current
	 * level, and then the action supplied by the subclass.
	 */
	private class ExpandCollapseUserAction extends AbstractUserAction {

		private ExpandCollapseUserAction(final UIContext uiContext) {
			super(uiContext, UIText.DE("Ebenen auf- und zuklappen"), Symbol.FOLDER_EXPANSION_CONTROL_16);
			setTooltip(getName());
		}

		@Override protected void execute(final ActionEvent e) {
			final JComponent invoker = (JComponent) e.getSource();
			// The event source is cast to a component. The popup is placed at x 0 and y equal to
			// the button's height, so it opens just below the button.
			PopupManager.showPopup(buildExpansionList(getUIContext(), getTreeTable()), invoker, 0, invoker.getHeight(), false);
		}

		private UserActionList buildExpansionList(final UIContext uiContext, final Expandable expandable) {
			final UserActionList list = new UserActionList(UIText.DE("Ebenen auf- und zuklappen"), Symbol.FOLDER_EXPANSION_CONTROL_16);
			list.add(new LNTreeTableExpansionController.ExpandNextLevelUserAction(uiContext, expandable));
			list.add(new LNTreeTableExpansionController.ExpandAllUserAction(uiContext, expandable));
			list.addSeparator();
			list.add(new LNTreeTableExpansionController.CollapseToCurrentLevelUserAction(uiContext, expandable));
			list.add(createCustomUserAction(uiContext, expandable));
			return list;
		}
	}

	/**
	 * Does nothing when the view root already equals getRootNode(), so the user cannot move above
	 * the subclass's root.
	 */
	private class FolderUpUserAction extends AbstractUserAction {

		private FolderUpUserAction(final UIContext uiContext) {
			super(uiContext, UIText.DE("Eine Ebene h\u00f6her"), Symbol.FOLDER_UP_16);
			setTooltip(getName());
		}

		@Override protected void execute(final ActionEvent e) {
			if (!Util.equals(getViewModel().getRoot(), getRootNode())) {
				folderUp();
			}
		}
	}

	private class SetAsRootUserAction extends AbstractUserAction {

		private SetAsRootUserAction(final UIContext uiContext) {
			super(uiContext, UIText.DE("Als Wurzel"), Symbol.FOLDER_AS_ROOT_16);
			setTooltip(getName());
		}

		/**
		 * Without a focused cell nothing happens. The result of tryChangeRoot is ignored, so a
		 * refused change is silent.
		 */
		@Override protected void execute(final ActionEvent e) {
			final LNTreeTableCell focusedCell = getTreeTable().getSelectionModel().getSelection()
					.getFocusedCell();
			if (focusedCell != null) {
				tryChangeRoot((AbstractDOMNode) focusedCell.getNode());
			}
		}
	}
}
