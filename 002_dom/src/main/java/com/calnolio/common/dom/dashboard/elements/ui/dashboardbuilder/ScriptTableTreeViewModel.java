/*
 * Builds a read-only, single-column tree from the rows of a script table and keeps it in step with
 * that table. The root reads the referenced table row by row. It uses each row's level column to
 * attach a FolderNode under the nearest earlier node with a lower level, so rows must come in
 * depth-first order. Each node keeps its row's key and shown value, and derives its text, icon and
 * row format through the show column's value source configuration. A listener on the table
 * rebuilds the whole tree on any change and fires a total reset, while getFolderNodeForData
 * searches the current tree by shown value.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptTableTreeViewModel extends AbstractLNTreeTableViewModel {
	/**
	 * One table row in the tree. The root uses level -1, and every other node reports a negative
	 * level as 0.
	 */
	public static class FolderNode implements FormatableNode {
		/**
		 * Primary key value of the row. It plays no part in equality, hashing or display.
		 */
		private final Data valueData;
		/**
		 * Value of the show column. It is null only for the root, which then renders as an empty
		 * string with a NIL symbol.
		 */
		private final Data showData;
		private final Symbol symbol;
		private final int level;
		private final int rowFormatId;
		/**
		 * Filled by addChild, returned as the live list by getChildren, and cleared by updateTree
		 * before each rebuild.
		 */
		private final List<FolderNode> children = new ArrayList<>();
		private final FolderNode parent;
		private final ValueSourceConfiguration configuration;
		private final DOMVariableDataProvider dataProvider;

		protected FolderNode(final ValueSourceConfiguration configuration, final DOMVariableDataProvider dataProvider, final @Nullable Data valueData, final @Nullable Data showData, final @Nullable FolderNode parent, final @NotNull Symbol symbol, final int level) {
			this(configuration, dataProvider, valueData, showData, parent, symbol, level, Resources.FORMAT_CONTENT_BLACK);
		}

		public FolderNode(final ValueSourceConfiguration configuration, final DOMVariableDataProvider dataProvider, final @Nullable Data valueData, final @Nullable Data showData, final @Nullable FolderNode parent, final @NotNull Symbol symbol, final int level, final int rowFormatId) {
			this.configuration = configuration;
			this.dataProvider = dataProvider;
			this.valueData = valueData;
			this.showData = showData;
			this.parent = parent;
			this.symbol = symbol;
			this.level = level;
			this.rowFormatId = rowFormatId;
		}

		@Override public int getRowFormatID() {
			// When the display value is itself a FormatableNode, its row format wins over the
			// stored id.
			if (this.showData != null) {
				final Object displayObject = this.configuration.toDisplayValue(this.dataProvider, this.showData);
				if (displayObject instanceof FormatableNode) {
					return ((FormatableNode) displayObject).getRowFormatID();
				}
			}
			return this.rowFormatId;
		}

		@Override public @NotNull Symbol getSymbol() {
			if (this.showData == null) {
				return Symbol.NIL;
			}
			// A symbol taken from the table's symbol column takes precedence over one supplied by
			// the display value.
			if (!this.symbol.isNIL()) {
				return this.symbol;
			}
			final Object displayObject = this.configuration.toDisplayValue(this.dataProvider, this.showData);
			if (displayObject instanceof SymbolOwner) {
				return ((SymbolOwner) displayObject).getSymbol();
			}
			return Symbol.NIL;
		}

		@Override public String toString() {
			return this.showData == null ? "" : this.configuration.toDisplayValue(this.dataProvider, this.showData).toString();
		}

		public Data getShowData() {
			return this.showData;
		}

		public Data getValueData() {
			return this.valueData;
		}

		/**
		 * Compares level, row format, shown data, symbol (any two NIL symbols match) and,
		 * recursively, the parent chain. It ignores children and the key value, so two sibling
		 * rows showing the same value are equal, and getIndexOfChild then finds the first of them.
		 */
		@Override public boolean equals(final Object o) {
			if (this == o) { return true; }
			if (o == null || this.getClass() != o.getClass()) { return false; }
			final FolderNode that = (FolderNode) o;
			if (this.level != that.level) {
				return false;
			}
			if (this.rowFormatId != that.rowFormatId) {
				return false;
			}
			if (this.showData != null ? !this.showData.equals(that.showData) : that.showData != null) {
				return false;
			}
			if (!this.symbol.isNIL() ? !this.symbol.equals(that.symbol) : !that.symbol.isNIL()) {
				return false;
			}
			return this.parent != null ? this.parent.equals(that.parent) : that.parent == null;

		}

		/**
		 * The parent is left out of the hash. This stays consistent with equals, because equal
		 * nodes still hash the same fields.
		 */
		@Override public int hashCode() {
			int result = this.showData != null ? this.showData.hashCode() : 0;
			result = 31 * result + (!this.symbol.isNIL() ? this.symbol.hashCode() : 0);
			result = 31 * result + this.level;
			result = 31 * result + this.rowFormatId;
			return result;
		}

		public List<FolderNode> getChildren() {
			return this.children;
		}

		public FolderNode getParent() {
			return this.parent;
		}

		/**
		 * Rows arrive in depth-first order, and each row is added to the previously added node or
		 * one of its ancestors. A
		 * child at the same or a lower level is attached to the nearest ancestor with a lower
		 * level. A child exactly one level deeper becomes a direct child. Any larger jump, e.g.
		 * from level 1 to level 3, throws an exception.
		 */
		public void addChild(final FolderNode node) {
			// Uses the clamped level for the child and the root's raw -1 for the root, so a
			// level-0 row sits exactly one level below the root.
			final int ownIndex = this.getLevelIndexToUse();
			final int childIndex = node.getLevelIndexToUse();
			// For example, with this node at level 2 and the new node at level 1, the code climbs
			// to the nearest level-0 ancestor, or the root at -1, and adds the node there.
			if (ownIndex >= childIndex) {
				// we need to find the parent at the next lower level
				final FolderNode n = this.findNodeBelowLevel(childIndex);
				assert n != null;
				n.children.add(node);
				return;
			}
			if (childIndex - ownIndex == 1) {
				this.children.add(node);
				return;
			}
			// For example, this node at level 1 and a child at level 3 differ by 2, so the call
			// throws.
			throw new IllegalStateException("snh: wrong levelindex: " + node.getLevel());
		}

		/**
		 * Returns this node or its nearest ancestor whose level is lower than the given level.
		 */
		private FolderNode findNodeBelowLevel(final int level) {
			FolderNode n = this;
			// Climbing stops at the first node whose level is lower than the given one. For any
			// level of 0 or more, the root's -1 ends the climb before it passes null.
			while (n != null && n.getLevelIndexToUse() >= level) {
				n = n.getParent();
			}
			return n;
		}

		public int getLevel() {
			return this.getLevelIndexToUse();
		}

		/**
		 * Clamping makes rows with negative levels, including the -3 used when there is no level
		 * column, behave as level 0.
		 */
		protected int getLevelIndexToUse() {
			// make sure, that no negative values leak out here
			return this.level < 0 ? 0 : this.level;
		}

		protected int getRealLevel() {
			return this.level;
		}

		protected DOMVariableDataProvider getDataProvider() {
			return this.dataProvider;
		}

		protected int calculateRowFormatID(final @NotNull MutableInputDataRow row, final int rowFormatIndex) {
			int rowFormatID = Resources.FORMAT_CONTENT_BLACK;
			// -3 marks a table without a row format column. A non-numeric format cell also keeps
			// FORMAT_CONTENT_BLACK.
			if (rowFormatIndex != -3) {
				final Object formatObj = DataUtil.getJavaObject(row.getData(rowFormatIndex));
				if (formatObj instanceof Number) {
					rowFormatID = ((Number) formatObj).intValue();
				}
			}
			return rowFormatID;
		}
	}

	/**
	 * Base for roots. It has no data, sits at level -1, and rebuilds its children from a table
	 * supplied by subclasses.
	 */
	public static abstract class RootNode extends FolderNode {
		public RootNode(final ValueSourceConfiguration configuration, final DOMVariableDataProvider dataProvider) {
			super(configuration, dataProvider, null, null, null, Symbol.NIL, -1);
		}

		/**
		 * Returns the raw -1 instead of the clamped 0, so rows at level 0 become direct children
		 * and not siblings of the root.
		 */
		@Override protected int getLevelIndexToUse() {
			return this.getRealLevel();
		}

		protected final void updateTree() {
			// Clearing first keeps repeated rebuilds from onTableChanged from duplicating nodes.
			this.getChildren().clear();
			final TableValueElement table = this.getTable();
			// A missing table reference leaves the root without children.
			if (table != null) {
				final ScriptTable scriptTable = this.getDataProvider().getScriptTable(table.getElementID());
				final int pkIndex = table.getPrimaryKeyColumn();
				final int showIndex = table.getShowColumn();
				final int symbolIndex = table.getSymbolIndex();
				final int levelIndex = table.getLevelIndex();
				final int rowFormatIndex = table.getRowFormatIndex();
				FolderNode lastNode = this;
				for (final MutableInputDataRow row : (List<MutableInputDataRow>) (List) scriptTable.getRowList()) {
					// -3 means the table has no symbol column. Otherwise the cell is cast to
					// Symbol.
					final Symbol symbol = symbolIndex == -3 ? Symbol.NIL : (Symbol) row.getData(symbolIndex);
					// Without a level column the value stays -3. It clamps to 0, so every row
					// climbs to the root and becomes its direct child, giving a flat list.
					final int levelIndexValue = levelIndex == -3 ? levelIndex : row.getInt(levelIndex);
					final int rowFormatID = this.calculateRowFormatID(row, rowFormatIndex);
					// Example with row levels 0, 1, 1, 0. Row one goes under the root. Row two
					// goes under row one. Row three climbs from row two to row one. Row four
					// climbs to the root. A jump such as 0 followed by 2 makes addChild throw.
					final FolderNode parentNode = lastNode.findNodeBelowLevel(Math.max(levelIndexValue, 0));
					// Each node gets the show column's value source configuration for display, and
					// gets the found parent as its parent reference.
					final FolderNode newNode = new FolderNode(table.getColumnMetaData().getValueSourceConfiguration(showIndex), this.getDataProvider(), row.getData(pkIndex), row.getData(showIndex), parentNode, symbol, levelIndexValue, rowFormatID);
					parentNode.addChild(newNode);
					lastNode = newNode;
				}
			}
		}

		protected abstract TableValueElement getTable();
	}

	public static class ScriptTableRootNode extends RootNode {

		private final ScriptTableValueSourceConfigurationCapable capable;

		protected ScriptTableRootNode(final ScriptTableValueSourceConfigurationCapable capable, final DOMVariableDataProvider dataProvider) {
			super(capable, dataProvider);
			this.capable = capable;
			// The tree is built at once, so the model has data before any table change event
			// arrives.
			this.updateTree();
		}

		@Override protected TableValueElement getTable() {
			return this.capable.getTableReference();
		}
	}

	/**
	 * Yields at most one id, so the listener covers only the table referenced when the model is
	 * built.
	 */
	@NotNull private static List<UUID> getTableElementIds(final ScriptTableValueSourceConfigurationCapable capable) {
		final TableValueElement tableValueElement = capable.getTableReference();
		if (tableValueElement != null) {
			return Collections.singletonList(tableValueElement.getElementID());
		}
		return Collections.emptyList();
	}

	/**
	 * Initialised before the constructor body runs, so it is ready when registered there.
	 */
	private DataProvider.DataProviderListener tableListener = (provider, event) -> this.onTableChanged();

	public ScriptTableTreeViewModel(final ScriptTableValueSourceConfigurationCapable capable, final DOMVariableDataProvider dataProvider) {
		this(new ScriptTableRootNode(capable, dataProvider), getTableElementIds(capable), dataProvider);
	}

	/**
	 * onTableChanged casts the root to RootNode, so any root given here together with table ids
	 * must be a RootNode.
	 */
	public ScriptTableTreeViewModel(final FolderNode root, final List<UUID> tableIds, final DOMVariableDataProvider dataProvider) {
		super(root);
		for (final UUID tableId : tableIds) {
			dataProvider.addDataProviderListener(tableId, this.tableListener);
		}
	}

	public Object getParent(final Object o) {
		return ((FolderNode) o).getParent();
	}

	@Override public Object getChild(final Object o, final int i) {
		return ((FolderNode) o).getChildren().get(i);
	}

	@Override public int getChildCount(final Object o) {
		return ((FolderNode) o).getChildren().size();
	}

	public int getIndexOfChild(final Object o, final Object child) {
		return ((FolderNode) o).getChildren().indexOf(child);
	}

	public boolean isLeaf(final Object o) {
		return this.getChildCount(o) == 0;
	}

	/**
	 * With a single column, the node itself serves as the cell value.
	 */
	@Override public Object getDataItem(final Object o, final int i) {
		// in this model all the column data is always the data element itself
		return o;
	}

	@Override public int getColumnCount() {
		return 1;
	}

	public int getColumnLabelRowCount() {
		return 0;
	}

	@Override public Object getColumnLabel(final int labelRow, final int column) {
		// there are no labels in this model
		throw new UnsupportedOperationException("snh - no labels here");
	}

	protected boolean setDataItem(final Object o, final int i, final Object value) {
		// this is read only
		return false;
	}

	public FolderNode getFolderNodeForData(final Data data) {
		// Walks the tree depth-first from the current root, root included, and returns the first
		// node whose shown data equals data, or null.
		final Iterator<FolderNode> treeIterator = IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First, new Tree<FolderNode>() {
			@Override public FolderNode getRoot() {
				return (FolderNode) modelRoot;
			}

			@Override public Iterator<FolderNode> getChildren(final FolderNode node) {
				return node.getChildren().iterator();
			}
		});
		while (treeIterator.hasNext()) {
			final FolderNode child = treeIterator.next();
			if (Util.equals(child.getShowData(), data)) {
				return child;
			}
		}
		return null;
	}

	private void onTableChanged() {
		((RootNode) this.modelRoot).updateTree();
		this.fireTreeTableTotalReset();
	}
}
