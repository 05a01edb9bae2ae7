/*
 * Shows a searchable tree of menu configuration nodes in a bordered panel, with a title bar
 * holding a help button, a search row and the tree table below. NodeModel serves the table from
 * two maps, children per node and parent per node, built either from the root's full tree or,
 * during a search, from the matches plus their ancestors. Each key released in the search field,
 * except the arrow keys and Enter, which go to the table, reruns the search and selects the first
 * match. Selection changes in the table are written to the shared selectedNode property, and
 * stateProperty decides whether the table or the empty label is visible.
 */
package com.calnolio.common.ide.menu;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.ColorFadingPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.LNTitle;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.DefaultLNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.treetable.Node;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.swing.BorderFactory;
import javax.swing.tree.TreePath;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

class MenuConfigurationTree extends ColorFadingPanel {

	/**
	 * NODES_FOUND shows the tree table and NOTHING_FOUND shows the empty label in its place; see
	 * updateVisibility.
	 */
	enum DisplayState {
		NODES_FOUND,
		NOTHING_FOUND;
	}

	private final LNTreeTable treeTable;
	/**
	 * Shared with the caller: syncSelection sets it from the table selection and sets it to null
	 * when no cell is focused.
	 */
	private final ObjectProperty<MenuConfigurationNode> selectedNode;
	private final StringField searchField;
	private final LNLabel emptyLabel;
	private final Node rootNode;
	/**
	 * Written by NodeModel after each search and by resetModel; a change listener added in
	 * initLayout switches between the table and the label.
	 */
	private final ObjectProperty<DisplayState> stateProperty = new SimpleObjectProperty<>(DisplayState.NODES_FOUND);
	private final NodeModel model;
	/**
	 * Only the after-change event is used, and no selection change is ever vetoed.
	 */
	private LNTreeTableSelectionListener selectionListener = new LNTreeTableSelectionListener() {

		@Override
		public void selectionWillChange(LNTreeTableSelectionEvent event) throws SelectionVetoException {
			// nothing
		}

		@Override
		public void selectionChanged(LNTreeTableSelectionEvent event) {
			syncSelection();
		}

	};

	/**
	 * The model and table are built before initLayout, because it adds listeners to both.
	 * expandAll opens every branch of the full tree at the start.
	 */
	MenuConfigurationTree(IDEContext context, Node rootNode, ObjectProperty<MenuConfigurationNode> selectedNode) {
		super(LookAndFeel.FADING_COLOR_MAIN_MENU);
		setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LookAndFeel.MAIN_MENU_BORDER_COLOR));
		this.rootNode = rootNode;
		this.selectedNode = selectedNode;
		searchField = new StringField();
		emptyLabel = LNLabel.createCaption(UIText.DE("Keine Details verfügbar!"));
		model = new NodeModel(rootNode, stateProperty);
		FormatModel format = new FormatModel();
		treeTable = new LNTreeTable(model, format);
		treeTable.expandAll();
		treeTable.setAutoCalcPreferredColumnWidthOnlyExtend(true);
		// A small minimum size lets the surrounding layout shrink the panel far below its
		// preferred size.
		setMinimumSize(new Dimension(10, 10));
		initLayout(context);
	}

	/**
	 * The model is reset to the full tree first, because the current search filter may hide the
	 * node, and a hidden node has no row in the table.
	 */
	void selectNode(MenuConfigurationNode node) {
		resetModel();
		treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(pathTo(node), 0), false, true);
	}

	/**
	 * Follows parent links from the node to the root, so the queue never holds more than one node.
	 * For a chain R, S, N, the list is [N, S, R], which is then reversed to [R, S, N].
	 */
	private TreePath pathTo(MenuConfigurationNode node) {
		List<Object> path = new ArrayList<>();
		Queue<Node> queue = new ArrayDeque<>();
		queue.add(node);
		while (!queue.isEmpty()) {
			Node l = queue.poll();
			path.add(l);
			Node parent = l.getParent();
			if (parent != null) {
				queue.add(parent);
			}
		}

		// collected from the node up to the root, the tree path runs the other way
		Collections.reverse(path);
		return new TreePath(path.toArray(new Object[path.size()]));
	}

	private void initLayout(IDEContext context) {
		this.setFadingEnabled(false);
		treeTable.getSelectionModel().setSelectionPolicy(1);
		// This listener copies each selection change into selectedNode.
		treeTable.getSelectionModel().addSelectionListener(selectionListener);
		treeTable.setRootVisible(false);
		treeTable.setRenderOuterCellBorder(false);

		LNTitle titlePanel = LNTitle.createPrimary();
		titlePanel.setTitle(UIText.DE("Übersicht"));
		titlePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LookAndFeel.MAIN_MENU_BORDER_COLOR));
		InnerFormPanel mainToolBar = new InnerFormPanel();
		HorizontalFormFlowLayout.createNoGap(mainToolBar)
				.addColumn(new ShowHelpTopicUserAction(context, HelpID.create("MenuConfigurationDialog"), false).createToolbarButton(true),
						FormAlignment.EAST);
		titlePanel.addComponent(mainToolBar);

		FormLayout form = FormLayout.createEmbeddedDefault(this);
		form.add(0, 0, titlePanel, FormLayout.HORIZONTAL_FILL);

		InnerFormPanel searchContainer = new InnerFormPanel();
		HorizontalFormFlowLayout searchLayout = HorizontalFormFlowLayout.createEmbeddedDefault(searchContainer);
		searchLayout.addColumn(LNLabel.createCaption(UIText.DE("Suche:")), FormAlignment.LABEL_WEST);
		searchLayout.addFillableColumn(searchField, FormAlignment.HORIZONTAL_FILL);
		LNPanel searchPanel = new ColorFadingPanel(LookAndFeel.FADING_COLOR_TITLE_COMPONENTS);
		searchPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LookAndFeel.MAIN_MENU_BORDER_COLOR));
		VerticalFormFlowLayout.createForApplicationFrame(searchPanel).addFillableRow(searchContainer, 1.0);
		form.add(0, 1, searchPanel, FormLayout.HORIZONTAL_FILL);

		// the label and the tree share one cell; only one of them is visible at a time
		form.add(0, 2, emptyLabel, FormAlignment.CENTER);
		form.add(0, 2, treeTable, FormLayout.HORIZONTAL_FILL);
		form.setVerticalGapBefore(searchPanel, FormGap.NO_GAP);
		// The tree cell takes any spare width and is shrunk when space runs short.
		form.addColumnToFillIfSpaceAvailable(treeTable);
		form.setColumnToCrunchIfNecessary(treeTable, 20);

		stateProperty.addChangeListener((value, d1, d2) -> updateVisibility());
		// Called once directly so that the initial state is applied before any change event
		// arrives.
		updateVisibility();
		// The search field keeps the focus; the handler passes navigation keys to the table and
		// reruns the search on all other keys.
		KeyAndFocusHandler keyAndFocusHandler = new KeyAndFocusHandler(model);
		searchField.addKeyListener(keyAndFocusHandler);
		searchField.addFocusListener(keyAndFocusHandler);
		searchField.addActionListener(e -> applySearch(model));
	}

	private void updateVisibility() {
		treeTable.setVisible(stateProperty.get() == DisplayState.NODES_FOUND);
		emptyLabel.setVisible(stateProperty.get() != DisplayState.NODES_FOUND);
	}

	/**
	 * If the focused cell's node is not a Node, selectedNode is left unchanged; if no cell is
	 * focused, it is cleared.
	 */
	private void syncSelection() {
		LNTreeTableSelection selection = treeTable.getSelectionModel().getSelection();
		if (selection.getFocusedCell() != null) {
			if (selection.getFocusedCell().getNode() instanceof Node) {
				selectedNode.set((MenuConfigurationNode) selection.getFocusedCell().getNode());
			}
		} else {
			selectedNode.set(null);
		}
	}

	/**
	 * Non-empty text rebuilds the model from the matches, expands all branches so that every match
	 * is visible, and selects the first match if there is one. Empty text restores the full tree.
	 */
	private void applySearch(NodeModel model) {
		if (!searchField.getText().isEmpty()) {
			model.fillHierarchy(rootNode, searchField.getText());
			treeTable.expandAll();
			TreePath path = treeTable.getTreePath(model.getFirstMatch());
			if (path != null) {
				treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(path, 0), true, true);
			}
		} else {
			resetModel();
		}
	}

	/**
	 * indexChildren overwrites the child and parent entries of every node reachable from the root
	 * without clearing the maps first. The total reset then makes the table reread the model.
	 */
	private void resetModel() {
		model.indexChildren(Collections.singletonList(rootNode));
		stateProperty.set(DisplayState.NODES_FOUND);
		model.fireTreeTableTotalReset();
	}

	private final class KeyAndFocusHandler implements KeyListener, FocusListener {

		private final NodeModel model;

		private KeyAndFocusHandler(NodeModel model) {
			this.model = model;
		}

		@Override
		public void focusGained(FocusEvent e) {
			// nothing
		}

		@Override
		public void focusLost(FocusEvent e) {
			// focus moving to another component of this panel goes back to the search field
			if (MenuConfigurationTree.this.isAncestorOf(e.getOppositeComponent())) {
				searchField.requestFocus();
			}
		}

		@Override
		public void keyTyped(KeyEvent e) {
			// nothing
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// navigation keys are forwarded to the tree table
			if (e.getKeyCode() == KeyEvent.VK_DOWN
					|| (e.getKeyCode() == KeyEvent.VK_UP) || (e.getKeyCode() == KeyEvent.VK_LEFT) ||
					(e.getKeyCode() == KeyEvent.VK_RIGHT) || (e.getKeyCode() == KeyEvent.VK_ENTER)) {
				treeTable.getKeyHandler().keyPressed(e);
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
			// Any other key, including text edits, reruns the search when it is released, so the
			// tree follows each keystroke. Navigation keys are left out so that moving through the
			// results keeps the current filter.
			if (e.getKeyCode() != KeyEvent.VK_DOWN
					&& (e.getKeyCode() != KeyEvent.VK_UP) && (e.getKeyCode() != KeyEvent.VK_LEFT) &&
					(e.getKeyCode() != KeyEvent.VK_RIGHT) && (e.getKeyCode() != KeyEvent.VK_ENTER)) {
				applySearch(model);
			}
		}

	}

	/**
	 * Serves the table from its own maps instead of from the nodes, so a search can show a pruned
	 * tree without changing the node objects. getChild and getChildCount expect the node to be a
	 * key in childrenMap.
	 */
	private static class NodeModel extends AbstractLNTreeTableViewModel {

		/**
		 * Each child list is a copy, so addChild never changes a node's own list.
		 */
		private final Map<Node, List<Node>> childrenMap = new LinkedHashMap<>();
		private final Map<Node, Node> parentMap = new LinkedHashMap<>();

		/**
		 * Set by collectMatches to the first match in depth-first order; it stays null when
		 * nothing matched.
		 */
		private MenuConfigurationNode firstMatch = null;
		private final Node rootNode;
		private final ObjectProperty<DisplayState> stateProperty;

		private NodeModel(Node rootNode, ObjectProperty<DisplayState> stateProperty) {
			super(rootNode);
			this.rootNode = rootNode;
			this.stateProperty = stateProperty;
			indexChildren(Collections.singletonList(rootNode));
		}

		/**
		 * Clearing the maps removes the nodes that fall outside the new result. With no matches,
		 * the full tree is indexed again, so the model stays complete behind the empty label.
		 * Otherwise each match is indexed with all its descendants, and linkParents adds the
		 * ancestor chains that lead to them.
		 */
		public void updateVisibility(List<Node> newVisibleNodes) {
			childrenMap.clear();
			parentMap.clear();
			stateProperty.set(newVisibleNodes.isEmpty() ? DisplayState.NOTHING_FOUND : DisplayState.NODES_FOUND);
			if (newVisibleNodes.isEmpty()) {
				indexChildren(Collections.singletonList(rootNode));
			} else {
				indexChildren(newVisibleNodes);
				linkParents(newVisibleNodes);
			}
			fireTreeTableTotalReset();
		}

		@Override
		protected boolean setDataItem(Object node, int column, Object dataItem) {
			throw new UnsupportedOperationException("");
		}

		@Override
		public Object getParent(Object node) {
			return parentMap.get(node);
		}

		@Override
		public Object getChild(Object node, int index) {
			return childrenMap.get(node).get(index);
		}

		@Override
		public int getChildCount(Object node) {
			return childrenMap.get(node).size();
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			// A parent that is not a MenuConfigurationNode, such as a plain root, gets index 0.
			return parent instanceof MenuConfigurationNode ? childrenMap.get(parent).indexOf(child) : 0;
		}

		@Override
		public boolean isLeaf(Object node) {
			return getChildCount(node) == 0;
		}

		@Override
		public Object getDataItem(Object node, int columnIndex) {
			// Menu nodes show their section name in the single column; any other node is shown as
			// itself.
			if (node instanceof MenuConfigurationNode) {
				MenuConfigurationNode menuConfigurationNode = (MenuConfigurationNode) node;
				return menuConfigurationNode.getDPSectionName();
			} else {
				return node;
			}
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getColumnLabelRowCount() {
			return 0;
		}

		@Override
		public Object getColumnLabel(int columnIndex, int level) {
			return null;
		}

		MenuConfigurationNode getFirstMatch() {
			return firstMatch;
		}

		// links every visible node to its ancestors up to the root
		private void linkParents(List<Node> nodes) {
			// The queue walks upward one parent at a time and is drained before the next node is
			// taken. A shared ancestor is linked again for every match below it, but addChild keeps
			// each child only once in its parent's child list.
			Queue<Node> nodeQueue = new ArrayDeque<>();
			// Example: the root has Orders and Settings, and Settings has Order types. The matches
			// [Orders, Order types] give root [Orders] and Settings [Order types]; Settings is
			// then linked to the root, so the root's list becomes [Orders, Settings].
			for (Node node : nodes) {
				Node parent = node.getParent();
				// Only a node without a parent is skipped here, since it has no chain to link.
				if (parent == null) {
					continue;
				}
				nodeQueue.add(parent);
				addChild(parent, node);
				while (!nodeQueue.isEmpty()) {
					Node p = nodeQueue.poll();
					Node pp = p.getParent();
					if (pp != null) {
						parentMap.put(p, pp);
						addChild(pp, p);
						nodeQueue.add(pp);
					}
				}
			}
		}

		/**
		 * Walks breadth-first through each given node and its whole subtree, and gives each
		 * visited node a new copy of its full child list. A node reached twice, such as a match
		 * below another match, is simply indexed again.
		 */
		private void indexChildren(List<Node> nodes) {
			Queue<Node> nodeQueue = new ArrayDeque<>();
			nodeQueue.addAll(nodes);
			while (!nodeQueue.isEmpty()) {
				Node node = nodeQueue.poll();
				Node parent = node.getParent();

				if (parent != null) {
					parentMap.put(node, parent);
				}

				List<Node> children = node.getChildren();
				childrenMap.put(node, new ArrayList<>(children));
				nodeQueue.addAll(children);
			}
		}

		private void addChild(Node parent, Node child) {
			List<Node> childrenList = childrenMap.get(parent);
			// Creates the list for an ancestor that is not indexed yet; the contains check
			// prevents duplicates when several matches share an ancestor.
			if (childrenList == null) {
				childrenList = new ArrayList<>();
				childrenMap.put(parent, childrenList);
			}
			if (!childrenList.contains(child)) {
				childrenList.add(child);
			}
		}

		public void fillHierarchy(Node root, String searchString) {
			// firstFound is a mutable flag shared across the recursion, so only the first match in
			// depth-first order becomes firstMatch.
			W_ObservableBoolean firstFound = W_ObservableBoolean.of(true);
			firstMatch = null;
			List<Node> visibleNodes = new ArrayList<>();
			collectMatches(root, searchString, visibleNodes, firstFound);
			updateVisibility(visibleNodes);
		}

		@SuppressWarnings("unchecked")
		private void collectMatches(Node root, String searchString, List<Node> visibleNodes, W_ObservableBoolean firstFound) {
			// Matching is a case-insensitive prefix test on the displayed section name: "ord"
			// matches "Orders" and "Order types" but not "New order".
			searchString = searchString.toLowerCase();

			// Every child is cast to MenuConfigurationNode. The recursion runs whether or not the
			// child matched, so matches below a matching node are collected as well.
			for (MenuConfigurationNode child : (List<MenuConfigurationNode>) (List) root.getChildren()) {
				String searchCheckString = DisplayDataFormatContextManager.toDisplayString(child.getDPSectionName()).toLowerCase();
				if (searchCheckString.startsWith(searchString)) {
					visibleNodes.add(child);
					// An empty search makes every node match through startsWith, but then no first
					// match is recorded.
					if (!searchString.isEmpty() && firstFound.isTrue()) {
						firstMatch = child;
						firstFound.set(false);
					}
				}
				collectMatches(child, searchString, visibleNodes, firstFound);
			}
		}

	}

	private static class FormatModel extends DefaultLNTreeTableFormatModel {

		/**
		 * labelFormat and cellFormat are two separate copies of the same base format.
		 */
		private final LNCellFormat labelFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private final LNTreeTableRowFormat rowFormat = Resources.getInstance().getRowFormat(Resources.FORMAT_CONTENT_BLUE);

		private FormatModel() {
			// Column 0 starts 200 wide and takes all of the extra width.
			setColumnWidth(0, 200);
			setColumnAdjustingWeight(0, 1.0);
		}

		@Override
		public LNCellFormat getColumnCellFormat(int columnId, boolean isSelected) {
			// Column 0 uses cellFormat whether or not it is selected; labelFormat is used only for
			// selected cells in other columns.
			if (columnId == 0) {
				return cellFormat;
			}
			if (isSelected) {
				return labelFormat;
			}
			return super.getColumnCellFormat(columnId, false);
		}

		public LNCellFormat getRowFormat(Object node, boolean expanded) {
			LNTreeTableRowFormat format = rowFormat;
			return expanded ? format.getExpandedRowFormat() : format.getRowFormat();
		}

		@Override
		public LNCellFormat getColumnLabelFormat(int columnId, int level, boolean isSelected) {
			return isSelected ? labelFormat : super.getColumnLabelFormat(columnId, level, false);
		}

		@Override
		public int getRowHeight(Object node, boolean expanded, UIScaleContext context) {
			// Each row is two units taller than the default height.
			return super.getRowHeight(node, expanded, context) + 2;
		}

		@NotNull
		@Override
		public Symbol getSymbol(Object node) {
			// A FormatableNode supplies its own symbol; any other node gets the default symbol.
			return node instanceof FormatableNode ? ((FormatableNode) node).getSymbol() : super.getSymbol(node);
		}

	}

}
