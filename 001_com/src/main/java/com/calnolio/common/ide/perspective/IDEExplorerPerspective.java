/*
 * Shows the project's node tree in a tree table, with extra columns from the explorer column
 * manager, and keeps its selection in step with the IDE panel. initIDEPerspective must run first:
 * it builds the model and table, hooks listeners on the panel's root node, current node and
 * keyboard focus, then lays out toolbar and table; the other methods rely on the fields it sets.
 * Selections made in the table reach the panel's current and selected nodes through
 * handOnSelection, and current-node changes from elsewhere come back through followCurrentNode,
 * with the followingPanel flag stopping either direction from re-triggering the other. The context
 * menu comes from a fixed list of action IDs, and keys from the table are re-sent to the IDE
 * panel.
 */
package com.calnolio.common.ide.perspective;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.common.ide.columnsupport.ExplorerColumnManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.toolbar.ToolbarColorFadingPanel;
import com.calnolio.common.ide.widgets.IDENodeFormatModel;
import com.calnolio.common.ide.widgets.ProjectExplorerModel;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.ExpandUserAction;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;
import com.calnolio.lisa.widgets.treetable.TreePathRange;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.tree.TreePath;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.ObservableObject;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The explorer ("Strukturansicht"): the tree of the project's structure nodes with the additional columns the user
 * chose. Its selection is the selection of the IDE panel (the focused row is the current node), and it follows the
 * current node when that is changed elsewhere.
 */
public class IDEExplorerPerspective extends InnerFormPanel implements IDEPerspective {

	/**
	 * The explorer's context menu, in the order of the edit menu.
	 */
	private static final List<String> CONTEXT_ACTION_IDS = Arrays.asList(
			"ACTION_NEW_NODE", null,
			"ACTION_CUT_ELEMENT", "ACTION_COPY_ELEMENT", "ACTION_PASTE_ELEMENT", "ACTION_PASTE_REFERENCE",
			"transplantNodeActionKey", "ACTION_DUPLICATE_ELEMENT", "ACTION_DELETE_ELEMENT", null,
			"ACTION_SORT_ELEMENTS", "ACTION_TOGGLE_ACTIVATION", "ACTION_TOGGLE_DEBUG", null,
			"CREATE_NODE_TEMPLATE_ACTION", "ACTION_SHOW_USAGE", "createExecutionConfiguration", null,
			"ACTION_PROPERTIES");

	/**
	 * Starts true; this class only hands it out through getFocusNewNode, so reading and changing
	 * it happens in callers.
	 */
	private final W_ObservableBoolean focusNewNode = W_ObservableBoolean.of(true);
	/**
	 * Null until the focus listener first sees a permanent focus owner; after that STRUCTURE while
	 * that owner lies inside this panel, null otherwise.
	 */
	private final ObjectProperty<NodeLocation> focusedNodeLocation = new SimpleObjectProperty<>(null);

	/**
	 * These three fields are set by initIDEPerspective and are null before it runs; refresh is the
	 * only method here that checks for that.
	 */
	private IDEContext context;
	private ExplorerModel model;
	private LNTreeTable treeTable;
	/**
	 * Set while the tree's selection is changed to follow the panel, so that change isn't handed back.
	 */
	private boolean followingPanel;

	@Override
	public void initIDEPerspective(IDEContext context) {
		this.context = context;
		model = new ExplorerModel(context, (AbstractIDENode) context.getIDEPanel().propRootNode().get());
		// Routes context menu requests and key interactions of the table to
		// ExplorerInteractionController.
		model.setUserInteractionController(new ExplorerInteractionController());
		treeTable = new LNTreeTable(model, new IDENodeFormatModel(context), model);
		treeTable.setRootVisible(true);
		treeTable.setRenderOuterCellBorder(false);
		treeTable.setAddCPMenuItems(false);
		model.activate();
		treeTable.expandPathes(model);

		// A new root replaces the model's root rather than the model itself, so the table, its
		// listeners and the controller stay attached; the paths are expanded again for the new
		// tree.
		context.getIDEPanel().propRootNode().addChangeListener((o, oldRoot, newRoot) -> {
			model.setNewRootNode((AbstractIDENode) newRoot);
			treeTable.expandPathes(model);
		});
		treeTable.getSelectionModel().addSelectionListener(new LNTreeTableSelectionListener() {
			@Override
			public void selectionWillChange(LNTreeTableSelectionEvent event) {
				// every selection is allowed
			}

			@Override
			public void selectionChanged(LNTreeTableSelectionEvent event) {
				// Changes made by followCurrentNode, or while handOnSelection updates the panel,
				// run with followingPanel set, so they aren't handed back to the panel.
				if (!followingPanel) {
					handOnSelection(event.getNewSelection());
				}
			}
		});
		// Forms the other half of the two-way link; followCurrentNode returns at once while
		// followingPanel is set.
		context.getIDEPanel().propCurrentNode().addChangeListener((o, oldNode, newNode) -> followCurrentNode(newNode));
		// A global listener; a null new owner leaves the last location in place.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", event -> {
			Component owner = (Component) event.getNewValue();
			if (owner != null) {
				// isAncestorOf checks the whole containment tree, so any focused component nested
				// inside this panel counts as the structure.
				focusedNodeLocation.set(isAncestorOf(owner) ? NodeLocation.STRUCTURE : null);
			}
		});

		buildLayout();
	}

	@Override
	public void focusPerspective() {
		treeTable.requestFocus();
	}

	/**
	 * @return the location of the nodes the user works on: the structure while the explorer has the focus, else
	 * <code>null</code>.
	 */
	@NotNull
	public ObservableObject<NodeLocation> focusedNodeLocation() {
		return focusedNodeLocation;
	}

	/**
	 * @return whether a node created from the explorer becomes the current node.
	 */
	@NotNull
	public W_ObservableBoolean getFocusNewNode() {
		return focusNewNode;
	}

	/**
	 * Selects the nodes in the explorer; the first one is focused.
	 */
	public void setSelectedNodes(@NotNull List<? extends IDENode> nodes) {
		// Nodes for which the table gives no path are skipped; each kept node selects only column
		// 0 of its row.
		List<TreePathRange> ranges = new ArrayList<>();
		for (IDENode node : nodes) {
			TreePath path = treeTable.getTreePath(node);
			if (path != null) {
				ranges.add(new TreePathRange(path, new TreePathRange.ColumnRange(0, 0)));
			}
		}
		// An empty result leaves the selection untouched. The first found node's cell is passed
		// for all three cell arguments, and since followingPanel isn't set here, the selection
		// listener hands the result on, making that node the panel's current node.
		if (!ranges.isEmpty()) {
			LNTreeTableCell first = new LNTreeTableCell(ranges.get(0).getTreePath(), 0);
			treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(ranges.toArray(new TreePathRange[0]), first, first, first), false, true);
		}
	}

	@Override
	public void refresh() {
		if (model != null) {
			// Resets the whole table view from the model.
			model.fireTreeTableTotalReset();
		}
	}

	@Override
	@Nullable
	public String getShowActionID() {
		return "SHOW_EXPLORER";
	}

	@Override
	public LNPanel getComponent() {
		return this;
	}

	@Override
	@NotNull
	public Data getPerspectiveTitle() {
		return UIText.DE("Strukturansicht");
	}

	@Override
	public IDEContext getUIContext() {
		return context;
	}

	/**
	 * The selected rows become the panel's selection, the focused row its current node.
	 */
	private void handOnSelection(LNTreeTableSelection selection) {
		// Rows whose node isn't an IDENode are dropped.
		List<IDENode> selectedNodes = new ArrayList<>();
		for (Object node : selection.getSelectedNodes()) {
			if (node instanceof IDENode) {
				selectedNodes.add((IDENode) node);
			}
		}
		LNTreeTableCell focused = selection.getFocusedCell();
		// The focused cell's node wins, else the first selected node. Example: rows A and B
		// selected with the focus on B make B current and [A, B] the panel's selection.
		IDENode current = focused != null && focused.getNode() instanceof IDENode ? (IDENode) focused.getNode()
				: selectedNodes.isEmpty() ? null : selectedNodes.get(0);
		if (current == null) {
			// an emptied table (a reset after a change of the tree) leaves the panel's current node as it is
			return;
		}
		// Set around both panel updates so that the current-node listener's call to
		// followCurrentNode returns at once; the finally clears the flag even if a listener
		// throws.
		followingPanel = true;
		try {
			context.getIDEPanel().propCurrentNode().set(current);
			// When only the focused cell yields a node, that node alone becomes the selection, so
			// the panel's selection isn't left empty while a current node is set.
			if (selectedNodes.isEmpty() && current != null) {
				selectedNodes.add(current);
			}
			context.getIDEPanel().propSelectedNodes().set(selectedNodes);
		} finally {
			followingPanel = false;
		}
	}

	/**
	 * Shows the current node of the panel (set elsewhere, e.g. by navigation) as the explorer's selection.
	 */
	private void followCurrentNode(@Nullable IDENode node) {
		if (followingPanel || node == null) {
			return;
		}
		// Nothing to do if the focused row already shows the node.
		LNTreeTableCell focused = treeTable.getSelectionModel().getSelection().getFocusedCell();
		if (focused != null && Objects.equals(focused.getNode(), node)) {
			return;
		}
		// A node for which the table gives no path leaves the selection as it is.
		TreePath path = treeTable.getTreePath(node);
		if (path != null) {
			followingPanel = true;
			try {
				// Selects column 0 of the node's row only; the flag keeps the selection listener
				// from handing this change back to the panel.
				treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(path, 0), false, true);
			} finally {
				followingPanel = false;
			}
		}
	}

	private void buildLayout() {
		ToolbarColorFadingPanel toolbar = new ToolbarColorFadingPanel("General"); //$NON-NLS-1$
		toolbar.addGroupComponent(new ExpandUserAction(context, treeTable).createToolbarButton(true));

		InnerFormPanel borderPanel = new InnerFormPanel();
		FormLayout borderLayout = FormLayout.createEmbeddedDefault(borderPanel);
		borderLayout.add(0, 0, treeTable, FormAlignment.BOTH_FILL);
		borderLayout.addRowToFillIfSpaceAvailable(0);
		borderLayout.addColumnToFillIfSpaceAvailable(0);

		// The toolbar row keeps its own height while row 1, holding the table's panel, takes all
		// extra space.
		FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
		formLayout.add(0, 0, toolbar, FormAlignment.BOTH_FILL);
		formLayout.add(0, 1, borderPanel, FormAlignment.BOTH_FILL);
		formLayout.addColumnToFillIfSpaceAvailable(0);
		formLayout.addRowToFillIfSpaceAvailable(1);
		setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(LookAndFeel.EXPLORER_BORDER_COLOR));
	}

	/**
	 * The project tree with the additional columns of the explorer column manager.
	 */
	private static final class ExplorerModel extends ProjectExplorerModel {
		private final IDEContext context;

		private ExplorerModel(IDEContext context, @Nullable AbstractIDENode root) {
			super(root, false);
			this.context = context;
		}

		@Override
		public int getColumnCount() {
			// Column 0 is the tree column; additional columns follow as 1 to n, the same indices
			// passed to getColumnDataHandler.
			return 1 + context.getExplorerColumnManager().getAdditionalColumnCount();
		}

		@Override
		public Object getDataItem(Object node, int column) {
			if (column == 0) {
				return node;
			}
			ExplorerColumnManager columnManager = context.getExplorerColumnManager();
			// Columns past the manager's count yield null instead of asking for a handler.
			return column <= columnManager.getAdditionalColumnCount()
					? columnManager.getColumnDataHandler(column).getDataItem(context, (IDENode) node) : null;
		}

		@Override
		public Data getToolTip(LNTreeTableCell cell, boolean expanded) {
			ExplorerColumnManager columnManager = context.getExplorerColumnManager();
			// Tool tips of additional columns come from their handler; column 0 and anything else
			// fall back to the project model's tool tip.
			if (cell.getColumn() > 0 && cell.getColumn() <= columnManager.getAdditionalColumnCount()
					&& cell.getNode() instanceof IDENode) {
				return columnManager.getColumnDataHandler(cell.getColumn()).getTooltip(context, (IDENode) cell.getNode());
			}
			return super.getToolTip(cell, expanded);
		}
	}

	/**
	 * The context menu holds the explorer's actions; keys typed in the tree go to the IDE panel, whose accelerators
	 * handle them.
	 */
	private final class ExplorerInteractionController implements AbstractLNTreeTableViewModel.UserInteractionController {

		@Override
		public UserActionList getUserActionList(LNTreeTableContext treeTableContext) {
			UserActionList list = new UserActionList();
			// Null entries in CONTEXT_ACTION_IDS mark separators; one is added only before the
			// next action the accelerator manager knows, so consecutive markers give one separator
			// and none ends the menu.
			boolean pendingSeparator = false;
			for (String actionID : CONTEXT_ACTION_IDS) {
				if (actionID == null) {
					pendingSeparator = true;
					continue;
				}
				IDEActionListener actionListener = context.getAcceleratorManager().getActionListener(actionID);
				if (actionListener != null) {
					if (pendingSeparator) {
						list.addSeparator();
						pendingSeparator = false;
					}
					list.add(actionListener.createUserAction());
				}
			}
			return list;
		}

		@Override
		public boolean isSingleClickInteractable(LNTreeTableCell cell) {
			// Returning false for every cell means a single click never counts as an interaction.
			return false;
		}

		@Override
		public void userInteracted(LNTreeTableUserInteractionEvent event) {
			LNKeyStroke keyStroke;
			// Only these five event types are forwarded; any other type returns without effect.
			switch (event.getType()) {
				case 6:
					keyStroke = LNKeyStroke.SPACE;
					break;
				case 7:
					keyStroke = LNKeyStroke.ENTER;
					break;
				case 8:
					keyStroke = LNKeyStroke.INSERT;
					break;
				case 9:
					keyStroke = LNKeyStroke.TRAVERSE_LEFT;
					break;
				case 10:
					keyStroke = LNKeyStroke.TRAVERSE_RIGHT;
					break;
				default:
					return;
			}
			// Re-sent to the IDE panel as a KEY_RELEASED event without modifiers, so the panel's
			// accelerators run the action bound to that key.
			context.getIDEPanel().dispatchEvent(new KeyEvent(context.getIDEPanel(), KeyEvent.KEY_RELEASED,
					System.currentTimeMillis(), 0, keyStroke.getKeyCode(), KeyEvent.CHAR_UNDEFINED));
		}
	}
}
