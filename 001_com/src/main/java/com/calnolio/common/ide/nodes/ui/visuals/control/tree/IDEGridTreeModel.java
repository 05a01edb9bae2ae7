/*
 * Turns the flat table that a DataProvider holds under one key into a tree of TreeModelNode
 * objects, nesting each row under the nearest earlier row whose level is lower. The root is a
 * placeholder node with level -1 that is reused across rebuilds. refresh rebuilds the root's
 * children from the provider's current table. It runs once in the constructor and again on each
 * provider change, but only while the listener is registered, that is between activate and
 * deactivate. createColumnIndices decides per refresh which columns supply the identifier, display
 * name, symbol and level.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.tree;

import java.util.Objects;

import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.Data;
import ln.base_data.modeling.table.ColumnDefinition;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;
import ln.base_data.modeling.table.TableDefinition;
import ln.base_data.num.Int32;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.ui_node.control.access.ChildrenAccess;
import ln.ui_node.control.access.DataAccess;
import ln.ui_node.control.access.ParentAccess;
import ln.ui_node.control.access.SymbolAccess;
import ln.ui_visual.control.grid.tree.SimpleTreeModel;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.DashboardDataProviderListener;
import calnolio.api.dashboard.fidataaccess.DataProvider;

public class IDEGridTreeModel extends SimpleTreeModel<TreeModelNode> {

	private final DataProvider dataProvider;
	private final DashboardDataKey key;
	/**
	 * Ignores the old and new data it is given and rebuilds from the provider's current table
	 * instead.
	 */
	private final DashboardDataProviderListener listener = (oldData, newData) -> refresh();


	IDEGridTreeModel(DataProvider dataProvider, DashboardDataKey key, ChildrenAccess<TreeModelNode> childrenAccess,
							ParentAccess<TreeModelNode> parentAccess, DataAccess<TreeModelNode> displayAccess,
							SymbolAccess<TreeModelNode> symbolClassAccess,
							boolean sortWhenAdd, boolean autoExpansion) {
		// Level -1 puts the root below every row level of 0 or more, so such rows can attach
		// directly to it.
		super(new SimpleNotNullProperty<>(new TreeModelNode(null, Name.NIL, Symbol.NIL, -1, -1)),
				childrenAccess, parentAccess, displayAccess, symbolClassAccess, sortWhenAdd, autoExpansion);

		this.dataProvider = dataProvider;
		this.key = key;
		// Fills the tree at once, so it has content even before activate registers the listener.
		this.refresh();
	}

	public void activate() {
		this.dataProvider.addDataProviderListener(this.key, this.listener);
	}

	public void deactivate() {
		this.dataProvider.removeDataProviderListener(this.key, this.listener);
	}

	private void refresh() {
		ListBasedTable<? extends Row> table = dataProvider.getTable(key);
		// Applies extractIf to the expanded-nodes property with a predicate that matches only the
		// root node, before the children are rebuilt.
		propExpandedNodes().extractIf((value) -> value.equals(getRoot().getValueAsObject()));

		TreeModelNode currentNode = getRoot().getValueAsObject();
		// Column roles are recomputed on every refresh, so a changed table definition is picked
		// up.
		ColumnIndices columnIndices = createColumnIndices(table.getTableDefinition());

		// Only the children are cleared and the root object is kept, so the model's root property
		// keeps pointing at the same node while all other nodes are replaced.
		currentNode.getChildren().clear();

		int currentIndex = 0;

		for (Row row : table) {
			Data current = row.getColumnData(columnIndices.getPrimaryKeyColumn());
			// Without hint columns, the name falls back to the key value, the symbol to NIL and
			// the level to 0, which yields a flat list under the root.
			Data name = (columnIndices.getDisplayNameColumn() == -1) ? current : row.getColumnData(columnIndices.getDisplayNameColumn());
			Symbol symbol = (columnIndices.getSymbolColumn() == -1) ? Symbol.NIL : Symbol.TYPE.convert(row.getColumnData(columnIndices.getSymbolColumn()));
			int level = (columnIndices.getLevelColumn() == -1) ? 0 : Int32.TYPE.convert(row.getColumnData(columnIndices.getLevelColumn())).intValue();

			// currentIndex is the row's position in the source table; TreeSelection later reports
			// it as the selected row index.
			TreeModelNode newNode = new TreeModelNode(current, name, symbol, level, currentIndex);

			// current node is new child of current/parent node
			if (level > currentNode.getLevel()) {
				currentNode.addChild(newNode);
			} else {
				// find appropriate parent node
				while (currentNode != null) {
					if (Objects.equals(currentNode, getRoot().getValueAsObject())) {
						break;
					} else {
						if (currentNode.getLevel() < level) {
							break;
						} else {
							currentNode = currentNode.getParent();
						}
					}
				}
				if (currentNode == null)
					currentNode = getRoot().getValueAsObject();

				currentNode.addChild(newNode);
			}

			// Rows are read in depth-first order, so the node just added is the starting point for
			// the next row. A jump such as 0 to 3 nests directly, with no nodes in between.
			currentNode = newNode;
			currentIndex++;
		}

	}

	/**
	 * Columns are scanned in order, so a later column with the same role overwrites an earlier
	 * one. A column can be both the primary key and carry a hint, but it gets at most one hint
	 * role.
	 */
	private ColumnIndices createColumnIndices(TableDefinition tableDefinition) {
		ColumnIndices columnIndices = new ColumnIndices();
		for (int i = 0; i < tableDefinition.getColumnCount(); i++) {
			ColumnDefinition columnDefinition = tableDefinition.getColumnDefinition(i);
			if (columnDefinition.isPrimaryKey()) {
				columnIndices.setPrimaryKeyColumn(i);
			}
			if (columnDefinition.getHint() == ColumnDefinition.Hint.DISPLAY_NAME) {
				columnIndices.setDisplayNameColumn(i);
			} else if (columnDefinition.getHint() == ColumnDefinition.Hint.SYMBOL) {
				columnIndices.setSymbolColumn(i);
			} else if (columnDefinition.getHint() == ColumnDefinition.Hint.LEVEL) {
				columnIndices.setLevelColumn(i);
			}
		}
		return columnIndices;
	}

	/**
	 * A value of -1 marks a role that has no column, and refresh checks for it before reading row
	 * data.
	 */
	private static class ColumnIndices {
		private int primaryKeyColumn = -1;
		private int displayNameColumn = -1;
		private int symbolColumn = -1;
		private int levelColumn = -1;

		private int getPrimaryKeyColumn() {
			return primaryKeyColumn;
		}

		private void setPrimaryKeyColumn(int primaryKeyColumn) {
			this.primaryKeyColumn = primaryKeyColumn;
		}

		private int getDisplayNameColumn() {
			return displayNameColumn;
		}

		private void setDisplayNameColumn(int displayNameColumn) {
			this.displayNameColumn = displayNameColumn;
		}

		private int getSymbolColumn() {
			return symbolColumn;
		}

		private void setSymbolColumn(int symbolColumn) {
			this.symbolColumn = symbolColumn;
		}

		private int getLevelColumn() {
			return levelColumn;
		}

		private void setLevelColumn(int levelColumn) {
			this.levelColumn = levelColumn;
		}
	}
}
