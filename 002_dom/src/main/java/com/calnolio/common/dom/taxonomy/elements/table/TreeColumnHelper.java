package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.table.columns.TableValueColumn;
import com.calnolio.lisa.application.viewconfig.TaxonomyConfigurationViewConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import org.jetbrains.annotations.Nullable;

/**
 * Lays out the columns of a taxonomy table whose column elements are grouped in folders: every
 * folder gets a header cell spanning its columns, and a folder can be collapsed into a single
 * placeholder column. The header has one row per folder level plus the row of the column names.
 * Header cells are addressed by header row and visible column index.
 *
 * @param <T> the type of the value columns
 */
public class TreeColumnHelper<T extends TableValueColumn> {

	private static final String COLLAPSED_FOLDERS_KEY = "collapsedColumnFolders";

	private final TableElement table;
	private final Predicate<AbstractDOMNode> isFolder;
	private final Function<AbstractDOMNode, List<T>> columnFactory;
	private final T collapsedColumn;
	/** the value columns of each column element, created once */
	private final Map<AbstractDOMNode, List<T>> columnsByElement = new java.util.HashMap<>();
	private final Set<UUID> collapsedFolders = new HashSet<>();

	/** the visible columns and, per column, the nodes from the top level down to its element or collapsed folder */
	private final List<T> visibleColumns = new ArrayList<>();
	private final List<List<AbstractDOMNode>> visiblePaths = new ArrayList<>();
	private int headerRowsCount = 1;

	public TreeColumnHelper(TableElement table, Predicate<AbstractDOMNode> isFolder, Function<AbstractDOMNode, List<T>> columnFactory, T collapsedColumn) {
		this.table = table;
		this.isFolder = isFolder;
		this.columnFactory = columnFactory;
		this.collapsedColumn = collapsedColumn;
		layout();
	}

	// ------------------------------------------------------------------------------------------------
	// layout

	private void layout() {
		visibleColumns.clear();
		visiblePaths.clear();
		layout(table, new ArrayList<>());
		int rows = 1;
		for (List<AbstractDOMNode> path : visiblePaths) {
			// There is one header row per node on the longest path. For example, a column under
			// folders A/B has the path [A, B, column], which gives 3 rows. With no columns the
			// count stays 1.
			rows = Math.max(rows, path.size());
		}
		headerRowsCount = rows;
	}

	private void layout(AbstractDOMNode parent, List<AbstractDOMNode> path) {
		for (AbstractDOMNode child : parent.getChildren()) {
			List<AbstractDOMNode> childPath = new ArrayList<>(path);
			childPath.add(child);
			if (isFolder.test(child)) {
				// A collapsed folder appears as one shared placeholder column whose path ends at
				// the folder. A collapsed folder with no columns below it takes no column at all.
				if (collapsedFolders.contains(child.getUUID())) {
					if (!getColumnsBelow(child).isEmpty()) {
						visibleColumns.add(collapsedColumn);
						visiblePaths.add(childPath);
					}
				} else {
					layout(child, childPath);
				}
			} else {
				for (T column : getColumns(child)) {
					visibleColumns.add(column);
					visiblePaths.add(childPath);
				}
			}
		}
	}

	private List<T> getColumns(AbstractDOMNode element) {
		// Value columns are made once per element and reused on every layout, so a column object
		// keeps its identity across collapsing and expanding.
		return columnsByElement.computeIfAbsent(element, columnFactory::apply);
	}

	private List<T> getColumnsBelow(AbstractDOMNode folder) {
		List<T> result = new ArrayList<>();
		for (AbstractDOMNode child : folder.getChildren()) {
			if (isFolder.test(child)) {
				result.addAll(getColumnsBelow(child));
			} else {
				result.addAll(getColumns(child));
			}
		}
		return result;
	}

	/**
	 * The node shown in the header cell, or null for an empty cell below a short path.
	 */
	@Nullable
	private AbstractDOMNode getHeaderNode(int row, int column) {
		List<AbstractDOMNode> path = visiblePaths.get(column);
		// Rows above the last path entry show its folders. The entry itself is shown only in the
		// bottom row, and the rows between stay empty. For example, with 3 rows and path [A, col],
		// row 0 is A, row 1 is null and row 2 is col.
		if (row < path.size() - 1) {
			return path.get(row);
		}
		// the name of the column (or of the collapsed folder) is shown in the last header row
		return row == headerRowsCount - 1 ? path.get(path.size() - 1) : null;
	}

	private boolean isGroupCell(int row, int column) {
		return row < visiblePaths.get(column).size() - 1;
	}

	// ------------------------------------------------------------------------------------------------
	// columns

	public int getHeaderRowsCount() {
		return headerRowsCount;
	}

	public int getVisibleColumnCount() {
		return visibleColumns.size();
	}

	public T getColumn(int column) {
		return visibleColumns.get(column);
	}

	public Iterator<T> getVisibleColumnIterator() {
		return Collections.unmodifiableList(visibleColumns).iterator();
	}

	/**
	 * All value columns as if every folder were expanded, in tree order.
	 */
	public List<T> getExpandedColumns() {
		// This ignores the collapsed state and reuses the cached columns.
		return getColumnsBelow(table);
	}

	/**
	 * The visible index of the first column of the column element, -1 if it is not visible.
	 */
	public int indexOfColumn(UUID columnElementUUID) {
		for (int i = 0; i < visibleColumns.size(); i++) {
			// The collapsed placeholder has no element and is skipped. The first match is
			// returned, since one element can give several columns.
			TableColumnElement element = visibleColumns.get(i).getColumnElement();
			if (element != null && element.getUUID().equals(columnElementUUID)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A column that stands for no column element, i.e. a collapsed folder.
	 */
	public boolean isEmptyColumn(int column) {
		return visibleColumns.get(column).getColumnElement() == null;
	}

	/**
	 * Whether the column stands for a whole collapsed folder.
	 */
	public boolean isFullCollapsedColumn(int column) {
		List<AbstractDOMNode> path = visiblePaths.get(column);
		AbstractDOMNode last = path.get(path.size() - 1);
		return isFolder.test(last) && collapsedFolders.contains(last.getUUID());
	}

	// ------------------------------------------------------------------------------------------------
	// header cells

	public Data getCellLabel(int column, int row) {
		AbstractDOMNode node = getHeaderNode(row, column);
		if (node == null) {
			return Text.NIL;
		}
		// Only the first column of a folder run shows the folder name. The later cells are covered
		// by its span.
		if (isGroupCell(row, column) && column > 0 && getHeaderNode(row, column - 1) == node) {
			// covered by the cell of the first column of the folder
			return Text.NIL;
		}
		AbstractDOMRootNode root = table.getDOMRootNode();
		// Without a root node the identifier is used. A null name shows as empty text.
		String name = root == null ? node.getIdentifier()
			: node.getElementName(root.getSelectedLanguage().getID(), root.getSelectedDOMLabel().getId());
		return Text.valueOf(name == null ? "" : name);
	}

	/**
	 * The number of columns the header cell of a folder spans from its first column; every other
	 * cell spans itself only.
	 */
	public int getCellSpan(int column, int row) {
		if (!isGroupCell(row, column)) {
			return 1;
		}
		AbstractDOMNode node = visiblePaths.get(column).get(row);
		// Nodes are compared by identity. Only the first column of a run of the same folder spans,
		// so three adjacent columns under A give 3, 1, 1 in that row.
		if (column > 0 && isGroupCell(row, column - 1) && visiblePaths.get(column - 1).get(row) == node) {
			return 1;
		}
		int span = 1;
		while (column + span < visiblePaths.size() && isGroupCell(row, column + span) && visiblePaths.get(column + span).get(row) == node) {
			span++;
		}
		return span;
	}

	/**
	 * Whether the header cell belongs to a folder, which can be collapsed or expanded.
	 */
	public boolean isCollapseable(int row, int column) {
		AbstractDOMNode node = getHeaderNode(row, column);
		return node != null && isFolder.test(node);
	}

	/**
	 * Whether the header cell holds the name of a value column.
	 */
	public boolean isLeaf(int row, int column) {
		AbstractDOMNode node = getHeaderNode(row, column);
		return node != null && !isGroupCell(row, column) && !isFolder.test(node);
	}

	public Symbol getTriangleSymbol(int row, int column) {
		AbstractDOMNode node = getHeaderNode(row, column);
		if (node == null || !isFolder.test(node)) {
			return Symbol.NIL;
		}
		return collapsedFolders.contains(node.getUUID()) ? Symbol.TRIANGLE_BLUE_16 : Symbol.TRIANGLE_COLLAPSE;
	}

	// ------------------------------------------------------------------------------------------------
	// expanding and collapsing

	/**
	 * Collapses the folder of the header cell when it is expanded and expands it otherwise.
	 */
	public void expandCell(int row, int column) {
		AbstractDOMNode node = getHeaderNode(row, column);
		if (node != null && isFolder.test(node)) {
			// remove returning false means the folder was expanded, so it is collapsed instead.
			if (!collapsedFolders.remove(node.getUUID())) {
				collapsedFolders.add(node.getUUID());
			}
			layout();
		}
	}

	public void expandAll() {
		collapsedFolders.clear();
		layout();
	}

	/**
	 * Collapses every folder that holds none of the columns before the given column, which stay as
	 * they are.
	 */
	public void expandFromColumn(int fromColumn) {
		Set<AbstractDOMNode> keep = new HashSet<>();
		// Folders on the paths of the first fromColumn columns are kept. Every other folder at any
		// depth is collapsed. Folders that were already collapsed stay collapsed.
		for (int i = 0; i < Math.min(fromColumn, visiblePaths.size()); i++) {
			keep.addAll(visiblePaths.get(i));
		}
		collapseFolders(table, keep);
		layout();
	}

	private void collapseFolders(AbstractDOMNode parent, Set<AbstractDOMNode> keep) {
		for (AbstractDOMNode child : parent.getChildren()) {
			if (isFolder.test(child)) {
				if (!keep.contains(child)) {
					collapsedFolders.add(child.getUUID());
				}
				collapseFolders(child, keep);
			}
		}
	}

	// ------------------------------------------------------------------------------------------------
	// view properties

	/**
	 * Restores the collapsed folders of the table; folders holding one of the fixed columns are kept
	 * expanded.
	 */
	@SuppressWarnings("unchecked")
	public void loadViewProperties(TableElement tableElement, Map<String, Object> viewProperties, int fixedColumnCount) {
		Object stored = TaxonomyConfigurationViewConfig.loadProperty(viewProperties, tableElement.getElementID(), COLLAPSED_FOLDERS_KEY);
		collapsedFolders.clear();
		// Anything other than a Set leaves every folder expanded.
		if (stored instanceof Set) {
			collapsedFolders.addAll((Set<UUID>) stored);
		}
		// The first layout with the stored set shows which folders the fixed columns lie under.
		// Those folders are expanded and the layout is run again.
		layout();
		Set<AbstractDOMNode> fixed = new HashSet<>();
		for (int i = 0; i < Math.min(fixedColumnCount, visiblePaths.size()); i++) {
			fixed.addAll(visiblePaths.get(i));
		}
		for (AbstractDOMNode node : fixed) {
			collapsedFolders.remove(node.getUUID());
		}
		layout();
	}

	public void saveViewProperties(TableElement tableElement, Map<String, Object> viewProperties) {
		// A copy is stored, so later toggling does not change the saved set.
		TaxonomyConfigurationViewConfig.saveProperty(viewProperties, tableElement.getElementID(), COLLAPSED_FOLDERS_KEY, new HashSet<>(collapsedFolders));
	}
}
