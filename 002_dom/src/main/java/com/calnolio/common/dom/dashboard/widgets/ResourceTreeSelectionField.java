package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.common.dom.script.elements.properties.AbstractValueElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ResourceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.transformers.res.ResResponse;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.DefaultLNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

import ln.base_data.Data;
import ln.base_data.collection.ReadableRow;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.modeling.table.Table;
import ln.base_data.modeling.table.TableDefinition;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.Nullable;

/**
 * Selection field for the resource paths a resource value source offers: its RQL statement (with
 * the placeholders replaced by the current field values) is run over its CalnoLio RQL connection,
 * and each result row becomes a node showing the name of a resource path. The rows' level column
 * (if present) nests the nodes, a tab column puts them into several trees. Only nodes with a path
 * can be chosen.
 */
public class ResourceTreeSelectionField extends TreeSelectionField {

	private static final long serialVersionUID = -3186722510488215403L;

	/**
	 * Column names are matched case-insensitively by indexOf. All three columns are optional.
	 */
	private static final String LEVEL_COLUMN = "Level";
	private static final String TAB_COLUMN = "Tab";
	private static final String SYMBOL_COLUMN = "Symbol";

	/**
	 * A node of the tree: a resource path with its name; the roots of the trees have no path.
	 */
	public static class URIPathNode implements TreeNode {

		/**
		 * URIPath.NIL marks the root of a tree, which the selection validator refuses.
		 */
		private final URIPath path;
		private final String name;
		private final Symbol symbol;
		@Nullable
		private URIPathNode parent;
		private final List<URIPathNode> children = new ArrayList<>();

		URIPathNode(URIPath path, String name, Symbol symbol) {
			this.path = path;
			this.name = name;
			this.symbol = symbol;
		}

		public URIPath getPath() {
			return path;
		}

		public List<URIPathNode> getChildren() {
			// The read-only view means children can only be added through addChild, which also
			// sets the parent.
			return Collections.unmodifiableList(children);
		}

		public Symbol getSymbol() {
			return symbol;
		}

		void addChild(URIPathNode child) {
			child.parent = this;
			children.add(child);
		}

		@Override
		public TreeNode getChildAt(int childIndex) {
			return children.get(childIndex);
		}

		@Override
		public int getChildCount() {
			return children.size();
		}

		@Override
		public TreeNode getParent() {
			return parent;
		}

		@Override
		public int getIndex(TreeNode node) {
			return children.indexOf(node);
		}

		@Override
		public boolean getAllowsChildren() {
			return true;
		}

		@Override
		public boolean isLeaf() {
			// A node counts as a leaf whenever it has no children, although getAllowsChildren is
			// always true.
			return children.isEmpty();
		}

		@Override
		public Enumeration<? extends TreeNode> children() {
			return Collections.enumeration(children);
		}

		@Override
		public String toString() {
			// The tree shows this text for the node.
			return name;
		}
	}

	/** the element whose values the field chooses; its name titles a tree without tab name */
	private final AbstractValueElement<?> element;

	/**
	 * The field of an input field in a running dashboard; its entries come with
	 * {@link #initSelectionFieldData}.
	 */
	public ResourceTreeSelectionField(InputFieldElement element, ResourceValueSourceConfiguration configuration, @Nullable DOMExecutionContext executionContext) {
		this.element = element;
	}

	/**
	 * The cell editor of a script table column.
	 */
	public ResourceTreeSelectionField(ScriptTableElement element, ResourceValueSourceConfiguration configuration, @Nullable DOMUIContext uiContext) {
		this.element = element;
	}

	/**
	 * Runs the statement of the configuration and shows its result as the trees of the field. A
	 * failing statement or a result of the wrong shape is stored as the configuration's message
	 * (so the element shows it) and leaves the field without entries.
	 *
	 * @param executionProperties the execution properties the connection needs (e.g. the database
	 *        of a local connection)
	 */
	public void initSelectionFieldData(DOMVariableDataProvider dataProvider, @Nullable DOMExecutionContext context, @Nullable Map<String, Object> executionProperties,
	        AbstractValueElement<?> valueElement, ResourceValueSourceConfiguration valueSourceConfiguration) {
		// The LinkedHashMap keeps the trees in the order their tab first appears. If the statement
		// fails or the result is rejected, the map stays empty and the field gets no trees.
		Map<String, List<URIPathNode>> roots = new LinkedHashMap<>();
		try {
			String statement = URIUtil.replacePlaceholders(valueSourceConfiguration.getRQLStatementForQuery(), dataProvider, true);
			Table<ReadableRow> table = ResResponse.getResultFromQuery("GET", valueSourceConfiguration.getConnectionElement(), statement, dataProvider,
			        executionProperties == null ? Collections.emptyMap() : executionProperties, null, null);
			if (valueSourceConfiguration.validateColumnDefinitions(table, valueElement, context)) {
				roots = buildTrees(table);
				// A successful load clears any message left by an earlier failure.
				valueSourceConfiguration.setInvalidDataMessage(UIText.NIL, valueElement, context);
			}
		} catch (Exception e) {
			valueSourceConfiguration.setInvalidDataMessage(LNException.getMessageDataFrom(e), valueElement, context);
		}

		// The flag tells the model whether there is more than one tree.
		DefaultTreeSelectionFieldModel model = new DefaultTreeSelectionFieldModel(roots.size() > 1);
		for (Map.Entry<String, List<URIPathNode>> tree : roots.entrySet()) {
			// Each tab gets its own root, named after the tab and with a NIL path, so that root
			// cannot be selected.
			URIPathNode root = new URIPathNode(URIPath.NIL, tree.getKey(), Symbol.NIL);
			for (URIPathNode node : tree.getValue()) {
				root.addChild(node);
			}
			model.add(new DefaultLNTreeTableModel(root), null, new NodeFormatModel(), null, Text.safeValueOf(tree.getKey()), Symbol.NIL, UIText.NIL, false);
		}
		model.setSelectionValidator(path -> {
			Object selected = path.getTreePath().getLastPathComponent();
			// Roots and anything that is not a URIPathNode are refused.
			if (!(selected instanceof URIPathNode) || ((URIPathNode) selected).getPath().isNIL()) {
				throw new SelectionException(UIText.DE("Bitte wählen Sie eine Ressource!"));
			}
		});
		setTreeSelectionFieldModel(model);
	}

	/**
	 * Selects the node of the given path; a path that is not offered clears the selection.
	 */
	public void updateSelection(@Nullable Data value) {
		TreeSelectionFieldTreePath treePath = TreeSelectionFieldTreePath.EMPTY;
		// Values that are not a URIPath, or that are NIL, keep EMPTY and so clear the selection.
		if (value instanceof URIPath && !value.isNIL()) {
			// The search stops at the first tree that contains the path.
			for (int i = 0; i < getTreeSelectionFieldModel().getModelCount() && treePath.isEmpty(); i++) {
				URIPathNode node = find((URIPathNode) getTreeSelectionFieldModel().getModel(i).getRoot(), (URIPath) value);
				if (node != null) {
					treePath = getTreeSelectionFieldModel().toTreePath(node);
				}
			}
		}
		getTreeSelectionFieldModel().setSelection(treePath);
	}

	@Nullable
	private static URIPathNode find(URIPathNode node, URIPath path) {
		// Depth first: if a path occurs twice, the first match in pre-order wins.
		if (path.equals(node.getPath())) {
			return node;
		}
		for (URIPathNode child : node.getChildren()) {
			URIPathNode found = find(child, path);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The first column holds the path, the second the name. A level column nests a row below the
	 * last row of the next lower level; a tab column names the tree the row goes into.
	 */
	private Map<String, List<URIPathNode>> buildTrees(Table<ReadableRow> table) {
		TableDefinition definition = table.getTableDefinition();
		int levelColumn = indexOf(definition, LEVEL_COLUMN);
		int tabColumn = indexOf(definition, TAB_COLUMN);
		int symbolColumn = indexOf(definition, SYMBOL_COLUMN);

		String defaultTab = element.toString();
		Map<String, List<URIPathNode>> trees = new LinkedHashMap<>();
		Map<String, List<URIPathNode>> openNodesPerTab = new LinkedHashMap<>();
		for (ReadableRow row : table) {
			// The first column must hold a URIPath. Any other value throws, and
			// initSelectionFieldData reports that as the message.
			URIPath path = (URIPath) row.getColumnData(0);
			Object name = DataUtil.toDisplayableObject(row.getColumnData(1));
			Symbol symbol = symbolColumn >= 0 && row.getColumnData(symbolColumn) instanceof Symbol ? (Symbol) row.getColumnData(symbolColumn) : Symbol.NIL;
			// Without a name, the encoded path is shown.
			URIPathNode node = new URIPathNode(path, name == null ? path.encode() : name.toString(), symbol);

			Object tabValue = tabColumn >= 0 ? DataUtil.getJavaObject(row.getColumnData(tabColumn)) : null;
			// A missing or empty tab puts the row into the tree named after the element.
			String tab = tabValue == null || tabValue.toString().isEmpty() ? defaultTab : tabValue.toString();
			List<URIPathNode> topLevel = trees.computeIfAbsent(tab, key -> new ArrayList<>());
			// open.get(level) is the last node of that level, the parent of the next deeper row
			List<URIPathNode> open = openNodesPerTab.computeIfAbsent(tab, key -> new ArrayList<>());

			Object levelValue = levelColumn >= 0 ? DataUtil.getJavaObject(row.getColumnData(levelColumn)) : null;
			// Negative levels count as 0, and so does a missing or non-numeric level.
			int level = levelValue instanceof Number ? Math.max(0, ((Number) levelValue).intValue()) : 0;
			// A level can be at most one deeper than the previous row. For example, with open =
			// [A], a row at level 3 becomes level 1 and a child of A.
			level = Math.min(level, open.size());
			if (level == 0) {
				topLevel.add(node);
			} else {
				open.get(level - 1).addChild(node);
			}
			// Deeper open nodes are closed, so a later row cannot attach below a finished branch.
			// For example, rows at levels 0,1,1,0 give A, B under A, C under A (open becomes
			// [A,C]), and then D at the top (open becomes [D]).
			while (open.size() > level) {
				open.remove(open.size() - 1);
			}
			// The node becomes the open node of its level and the parent of the next deeper row.
			open.add(node);
		}
		return trees;
	}

	private static int indexOf(TableDefinition definition, String columnName) {
		for (int i = 0; i < definition.getColumnCount(); i++) {
			// The first column whose name matches, ignoring case, is used.
			if (columnName.equalsIgnoreCase(definition.getColumnDefinition(i).getName().stringValue())) {
				return i;
			}
		}
		return -1;
	}
}
