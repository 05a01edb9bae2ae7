package com.calnolio.common.ide.nodes.ui.visuals.control.tree;

import ln.base_data.Data;
import ln.base_data.modeling.table.ColumnDefinition;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.modeling.table.Row;
import ln.base_data.modeling.table.TableDefinition;
import ln.base_data.num.Int32;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.DashboardDataProviderListener;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the tree models of a tree visual: the tree of {@link TreeModelNode}s built from the rows of the table the
 * data key names, nested by their level column (a row goes below the nearest earlier row of a smaller level), and
 * kept up to date while activated.
 */
public abstract class IDETreeModelBase {

	private final DataProvider dataProvider;
	private final DashboardDataKey key;
	/**
	 * The placeholder root, level -1, never shown as a row.
	 */
	private final TreeModelNode root = new TreeModelNode(null, Name.NIL, Symbol.NIL, -1, -1);
	/**
	 * Held in a field so that deactivate removes the same instance that activate added.
	 */
	private final DashboardDataProviderListener listener = (oldData, newData) -> refresh();

	protected IDETreeModelBase(@NotNull DataProvider dataProvider, @NotNull DashboardDataKey key) {
		this.dataProvider = dataProvider;
		this.key = key;
		// Built once here. Later changes are followed only between activate and deactivate.
		refresh();
	}

	@NotNull
	public TreeModelNode getRoot() {
		return root;
	}

	public void activate() {
		dataProvider.addDataProviderListener(key, listener);
		// Rebuilds at once, because the table may have changed while no listener was registered.
		refresh();
	}

	public void deactivate() {
		dataProvider.removeDataProviderListener(key, listener);
	}

	/**
	 * Builds the children of the root from the current table, in row order.
	 */
	private void refresh() {
		ListBasedTable<? extends Row> table = dataProvider.getTable(key);
		// The tree is always rebuilt from scratch; nodes are not kept between refreshes.
		root.getChildren().clear();
		TableDefinition definition = table.getTableDefinition();
		int keyColumn = -1;
		int nameColumn = -1;
		int symbolColumn = -1;
		int levelColumn = -1;
		// If several columns carry the same hint, the last one wins.
		for (int i = 0; i < definition.getColumnCount(); i++) {
			ColumnDefinition column = definition.getColumnDefinition(i);
			if (column.isPrimaryKey()) {
				keyColumn = i;
			}
			if (column.getHint() == ColumnDefinition.Hint.DISPLAY_NAME) {
				nameColumn = i;
			} else if (column.getHint() == ColumnDefinition.Hint.SYMBOL) {
				symbolColumn = i;
			} else if (column.getHint() == ColumnDefinition.Hint.LEVEL) {
				levelColumn = i;
			}
		}

		TreeModelNode current = root;
		int index = 0;
		for (Row row : table) {
			Data identifier = row.getColumnData(keyColumn);
			Data name = nameColumn == -1 ? identifier : row.getColumnData(nameColumn);
			Symbol symbol = symbolColumn == -1 ? Symbol.NIL : Symbol.TYPE.convert(row.getColumnData(symbolColumn));
			// Without a level column every row gets level 0, so the tree is a flat list below the
			// root.
			int level = levelColumn == -1 ? 0 : Int32.TYPE.convert(row.getColumnData(levelColumn)).intValue();
			TreeModelNode node = new TreeModelNode(identifier, name, symbol, level, index++);
			// Climbs to the nearest earlier row of a smaller level. Example, levels 0,1,1,0 for
			// A,B,C,D: B and C go below A, and D goes below the root. A level 3 right after a
			// level 0 still goes directly below that row.
			while (current != root && current.getLevel() >= level) {
				current = current.getParent();
			}
			current.addChild(node);
			current = node;
		}
	}
}
