package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.lisa.application.viewconfig.TaxonomyConfigurationViewConfig;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Panel showing the values of a cube in a tree table. The cell in focus decides which value editor
 * the {@link ValueEditorHolder} shows next to the table; subclasses provide the models of the tree
 * table and the editors of the cells.
 */
public abstract class AbstractCubeTablePanel extends InnerFormPanel {

	private static final long serialVersionUID = -3188301785104306468L;

	/**
	 * Expanded element IDs are saved under this key, scoped to the cube element's ID.
	 */
	private static final String EXPANDED_NODES_KEY = "expandedCubeNodes";

	/**
	 * Shows the value editor of the focused cell.
	 */
	public interface ValueEditorHolder {

		/**
		 * @param valueEditor the editor, a panel saying there are no details, or null for none
		 * @param readOnly whether the value may not be changed
		 */
		void setValueEditor(Object valueEditor, boolean readOnly);
	}

	private final ValueEditorHolder valueEditorHolder;
	private final CubeContext cubeContext;
	private final LNTreeTable treeTable = new LNTreeTable();
	/**
	 * One panel is shared by every cell without details, instead of building a new one each time.
	 */
	private final DetailOutlinePanelWithNoDetailsLabel noDetailsPanel = new DetailOutlinePanelWithNoDetailsLabel(false);

	protected AbstractCubeTablePanel(ValueEditorHolder valueEditorHolder, CubeContext cubeContext) {
		this.valueEditorHolder = valueEditorHolder;
		this.cubeContext = cubeContext;
		// shows "Keine Details verfügbar."
		noDetailsPanel.setDetailPanelComponent(null, FormAlignment.BOTH_FILL, false);
	}

	/**
	 * Installs the models and the selection listener and lays out the table; subclasses call it
	 * once their models exist.
	 */
	protected void initGUI() {
		// Subclass models are installed in initTreeTable, so the selection listener is only
		// attached once they exist.
		initTreeTable(treeTable);
		treeTable.getSelectionModel().addSelectionListener(createTreeTableSelectionListener());
		FormLayout layout = FormLayout.createEmbeddedDefault(this);
		layout.add(0, 0, treeTable, FormAlignment.BOTH_FILL);
		layout.addColumnToFillIfSpaceAvailable(0);
		layout.addRowToFillIfSpaceAvailable(0);
	}

	/**
	 * Sets up the tree table; subclasses install their models after calling this.
	 */
	protected void initTreeTable(LNTreeTable table) {
		table.setRootVisible(false);
		table.setRenderOuterCellBorder(false);
		table.setAddCPMenuItems(true);
	}

	protected abstract LNTreeTableSelectionListener createTreeTableSelectionListener();

	/**
	 * The value editor of a cell, null when the cell has none.
	 */
	protected abstract Object createValueEditor(Object node, int column);

	/**
	 * The first column showing values; navigation to a value focuses it.
	 */
	protected int getFirsValueColumnIndex() {
		// Column 0 is the tree column, so values start at 1 by default. navigateTo uses this
		// column only for value focus.
		return 1;
	}

	protected CubeContext getCubeContext() {
		return cubeContext;
	}

	public LNTreeTable getTreeTable() {
		return treeTable;
	}

	protected ValueEditorHolder getValueEditorHolder() {
		return valueEditorHolder;
	}

	/**
	 * The panel the holder shows for cells without details.
	 */
	protected Object getNoDetailsPanel() {
		return noDetailsPanel;
	}

	/**
	 * Selects the row of the element; with {@link DefaultDOMDashboardTargetPanel.ComponentFocus#CONCEPT_ELEMENT_VALUE}
	 * the focus goes to its first value.
	 */
	public void navigateTo(UUID elementID, DefaultDOMDashboardTargetPanel.ComponentFocus focus) {
		LNTreeTableModel model = treeTable.getModel();
		// Without a model, or when no node has the element ID, nothing is selected.
		Object node = model == null ? null : findNode(model, model.getRoot(), elementID);
		if (node == null) {
			return;
		}
		TreePath path = treeTable.getTreePath(node);
		if (path == null) {
			return;
		}
		// Expands the ancestors so the selected row can be seen.
		treeTable.makeVisible(path);
		int column = focus == DefaultDOMDashboardTargetPanel.ComponentFocus.CONCEPT_ELEMENT_VALUE ? getFirsValueColumnIndex() : 0;
		treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(path, column), false, true);
		treeTable.requestFocus();
	}

	@Nullable
	private static Object findNode(LNTreeTableModel model, Object parent, UUID elementID) {
		// Depth-first search; the first match wins. The hidden root is checked as well. Recursion
		// goes as deep as the tree.
		if (parent instanceof AbstractDOMNode && elementID.equals(((AbstractDOMNode) parent).getElementID())) {
			return parent;
		}
		for (int i = 0; i < model.getChildCount(parent); i++) {
			Object found = findNode(model, model.getChild(parent, i), elementID);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Expands the rows that were expanded when the view was saved; without saved rows everything is
	 * expanded.
	 */
	@SuppressWarnings("unchecked")
	public void loadViewProperties(Map<String, Object> viewProperties) {
		Object stored = TaxonomyConfigurationViewConfig.loadProperty(viewProperties, cubeContext.getCubeElement().getElementID(), EXPANDED_NODES_KEY);
		LNTreeTableModel model = treeTable.getModel();
		// A missing or non-Set value expands everything. An empty Set expands nothing, so the tree
		// stays collapsed.
		if (!(stored instanceof Set) || model == null) {
			treeTable.expandAll();
			return;
		}
		expandStored(model, model.getRoot(), (Set<UUID>) stored);
	}

	private void expandStored(LNTreeTableModel model, Object parent, Set<UUID> expanded) {
		for (int i = 0; i < model.getChildCount(parent); i++) {
			Object child = model.getChild(parent, i);
			// Only expanded children are descended into. A stored ID under a collapsed parent
			// therefore stays collapsed.
			if (child instanceof AbstractDOMNode && expanded.contains(((AbstractDOMNode) child).getElementID())) {
				TreePath path = treeTable.getTreePath(child);
				if (path != null) {
					treeTable.expandPath(path);
				}
				expandStored(model, child, expanded);
			}
		}
	}

	public void saveViewProperties(Map<String, Object> viewProperties) {
		// Nodes that are not DOM nodes are skipped. With no expanded paths an empty set is saved,
		// which later loads as "all collapsed", not "all expanded".
		Set<UUID> expanded = new HashSet<>();
		TreePath[] paths = treeTable.getExpandedPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				Object node = path.getLastPathComponent();
				if (node instanceof AbstractDOMNode) {
					expanded.add(((AbstractDOMNode) node).getElementID());
				}
			}
		}
		TaxonomyConfigurationViewConfig.saveProperty(viewProperties, cubeContext.getCubeElement().getElementID(), EXPANDED_NODES_KEY, expanded);
	}
}
