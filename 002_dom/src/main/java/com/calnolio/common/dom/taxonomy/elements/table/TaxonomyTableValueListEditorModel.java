/*
 * Adapts one table element to a list editor, where each list entry stands for a stored row and the
 * list reports the row count held by the value manager. Cell reads and writes go through a sort
 * helper, which maps positions in the sorted view to stored rows, and a column helper, which turns
 * the tree of column folders and column elements into visible columns and header label rows.
 * activate registers listeners and loads the saved column and sort view settings; deactivate
 * removes those listeners and saves the settings. While a paste is in progress, per-change sorting
 * and selection are skipped, and endPasteProgress sorts once. Each model change is also reported
 * to the value manager under the table's element ID.
 */
package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.table.columns.TableCollapsedColumn;
import com.calnolio.common.dom.taxonomy.elements.table.columns.TableDebitCreditColumn;
import com.calnolio.common.dom.taxonomy.elements.table.columns.TableSingleChoiceColumn;
import com.calnolio.common.dom.taxonomy.elements.table.columns.TableValueColumn;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.BooleanValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.DateTimeValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.DateValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.DecimalDebitCreditValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.LocalCurrencyDebitCreditValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.PercentageValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.SingleChoiceValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.SingleLineTextValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.TimeValueEditor;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorSelection;
import com.calnolio.lisa.widgets.listeditor.ListEditorUserAction;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableContext;
import com.calnolio.lisa.widgets.table.LNTableSelection;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.swing.AbstractButton;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * ListEditorModel for a TableElement. Displays the list of rows, as well as the table header.
 */
public class TaxonomyTableValueListEditorModel extends AbstractListEditorModel<Integer> implements InstanceDocumentValueEntryListener {

	/**
	 * Holds the listeners created for the relevant nodes of formula columns in registerListeners,
	 * so unregisterListeners can remove exactly those instances from the value manager.
	 */
	private final List<InstanceDocumentValueEntryListener> valueListeners = new ArrayList<InstanceDocumentValueEntryListener>();
	/**
	 * Built once in the constructor from the table element's column iterator; registration,
	 * unregistration and whole-table notifications all walk this list.
	 */
	private final List<TableColumnElement> columns;
	private final AbstractDOMRootNode rootNode;
	private final InstanceDocumentValueManager valueManager;
	private final TableElement tableElement;
	private final TreeColumnHelper<TableValueColumn> columnHelper;
	private final DashboardUIContext dashboardUIContext;
	/**
	 * Not final because valueChanged replaces it with a fresh helper when the whole table changes.
	 */
	private TableSortHelper sortHelper;
	/**
	 * Set through setListEditor; every selection helper below dereferences it, so it has to be set
	 * before any of them runs.
	 */
	private ListEditor listEditor;
	/**
	 * While true, insertRow skips sorting and selection, setValueInternal and selectCell make no
	 * selection, and the sort helper is told a paste is running; endPasteProgress clears it and
	 * sorts once.
	 */
	private boolean pasteInProgress;
	/**
	 * Only the reported size of this list matters; getList keeps that size equal to the stored row
	 * count.
	 */
	private final RowIndexList rowIndices;
	/**
	 * Event key that valueChanged accepts for the table's own ID and that is re-fired for every
	 * column; the formula listeners ignore it.
	 */
	public static final String WHOLE_TABLE_CHANGED = "WholeTableChanged";

	/**
	 * valueManager and rootNode are assigned before the column helper is built because the column
	 * factory reads both fields whenever the helper calls it. Folder elements become header
	 * groups, other nodes go through createColumn, and createCollapsedColumn supplies the column
	 * used in place of a collapsed group.
	 */
	public TaxonomyTableValueListEditorModel(DashboardUIContext dashboardUIContext, TableElement tableElement, @NotNull InstanceDocumentValueManager valueManager) {
		super(0);
		columns = IteratorUtil.buildList(tableElement.getColumnIterator());
		rootNode = tableElement.getDOMRootNode();
		this.tableElement = tableElement;
		this.valueManager = valueManager;
		rowIndices = new RowIndexList(0);
		this.dashboardUIContext = dashboardUIContext;
		columnHelper = new TreeColumnHelper<TableValueColumn>(tableElement, node -> node instanceof TableColumnFolderElement, createColumnFactory(), createCollapsedColumn());
		sortHelper = new TableSortHelper(tableElement, valueManager);
	}

	public void setListEditor(ListEditor listEditor) {
		this.listEditor = listEditor;
	}

	/**
	 * Returns the position of row index 'i' in the sorted row list of {@link TableSortHelper}, or -1 if 'i' is out of
	 * range.
	 */
	public int indexToSortedIndex(int i) {
		// Looks the stored index up in the sorted list. For example, with sorted list [2, 0, 1], i
		// = 0 gives 1 and i = 3 gives -1.
		return (i > -1 && i < sortHelper.getSortedValueRowList().size() ? sortHelper.getSortedValueRowList().indexOf(i) : -1);
	}

	@Override
	public void valueChanged(String key, UUID elementID) {
		// Other keys, and events for other elements, are ignored here; formula-column updates
		// arrive through the listeners added in registerListeners.
		if (!(key.equals(WHOLE_TABLE_CHANGED) && Util.equals(elementID, tableElement.getElementID()))) {
			return;
		}

		// Rebuilds the sort helper from the current values, tells every column listener that the
		// whole table changed, and then calls the superclass notification, which sends no extra
		// row-list event.
		sortHelper = new TableSortHelper(tableElement, valueManager);
		for (TableColumnElement column : columns) {
			valueManager.fireTableValueEntryChanged(column.getElementID(), WHOLE_TABLE_CHANGED);
		}
		super.fireModelChanged();
	}

	@NotNull
	TableSortHelper getSortHelper() {
		return sortHelper;
	}

	/**
	 * Adds a new row to the table with the value 'value' in the master column. The new row appears in the sorted row
	 * index 'insertIndex'.
	 */
	public void insertRow(int insertIndex, Object value) {
		// setValueInternal is called with sortTableOnChange false, so it does not select anything.
		// Outside a paste, the list is then re-sorted and the master cell of insertIndex is
		// selected.
		sortHelper.addRow(insertIndex);
		setValueInternal(insertIndex, 0, value, false);
		if (!pasteInProgress) {
			sortHelper.sortList();

			selectCell(insertIndex, 0);
		}
	}

	/**
	 * Returns the value of the specified column for the row at the given position of the sorted row list.
	 * 
	 * @param sortedRowIndex the index at which this element appears in the sorted table.
	 * @param columnIndex the index of the column.
	 */
	public Object getValue(int sortedRowIndex, int columnIndex) {
		// With no rows, null is returned for any index. Otherwise the sorted position is mapped to
		// its stored row, and the column reads that row's value.
		if (!sortHelper.getSortedValueRowList().isEmpty()) {
			TableValueColumn tvc = columnHelper.getColumn(columnIndex);
			return tvc.getValue(sortHelper.getSortedValueRowList().get(sortedRowIndex));
		}
		return null;
	}

	/**
	 * Sets the value for the specified column at the given sorted row index.
	 */
	public void setValue(int sortedRowIndex, int columnIndex, Object value) {
		setValueInternal(sortedRowIndex, columnIndex, value, true);
	}

	/**
	 * Sets the passed value at the corresponding passed position. If 'sortTableOnChange' is true and no paste is in
	 * progress, the cell is selected afterwards.
	 */
	private void setValueInternal(int sortedRowIndex, int columnIndex, Object value, boolean sortTableOnChange) {
		// columnIndex is a visible column index in the column helper, which can differ from the
		// index of the column element in the table.
		TableValueColumn tvc = columnHelper.getColumn(columnIndex);

		// The paste flag is passed on so the sort helper can handle a value written during a
		// paste.
		sortHelper.setValue(sortedRowIndex, value, tvc, pasteInProgress);

		// Selection follows the edited row only for direct edits outside a paste. The model and
		// column events fire in every case so the view repaints.
		if (!pasteInProgress && sortTableOnChange) {
			selectCell(sortedRowIndex, getSelectedColumn());
		}
		fireModelChanged();
		fireColumnValueChanged(columnIndex);
	}

	/**
	 * Returns the entry of the sorted row list for the currently selected table row. If no row is selected or one is
	 * selected but it corresponds to the 'input row', null is returned.
	 */
	private Integer getSelectedRowIndex() {
		// getFirstSelectedRow signals "no selection" with Integer.MAX_VALUE.
		LNTableSelection selection = listEditor.getLNTable().getSelectionModel().getSelection();
		int rowA = selection.getFirstSelectedRow();
		if (rowA == Integer.MAX_VALUE) {
			return null;
		}
		// The editor's empty input row takes a row slot, so table rows below it are shifted down
		// by one. Example: empty row at 0 and table row 3 selected gives rowA 2, then the stored
		// row at sorted position 2.
		int addIndex = listEditor.getEmptyRowIndex();
		if (rowA == addIndex || sortHelper.getSortedValueRowList().isEmpty()) {
			return null;
		}
		else if (addIndex != -1 && addIndex < rowA) {
			rowA--;
		}

		return sortHelper.getSortedValueRowList().get(rowA);
	}

	/**
	 * Whether a cell in the table is selected.
	 */
	private boolean isSelected() {
		LNTableSelection selection = listEditor.getLNTable().getSelectionModel().getSelection();
		return selection.isSelected();
	}

	/**
	 * With no selected column this falls back to column 0, the master column.
	 */
	private int getSelectedColumn() {
		LNTableSelection selection = listEditor.getLNTable().getSelectionModel().getSelection();
		if (selection.getFirstSelectedColumn() == -1) {
			return 0;
		}
		else {
			return selection.getFirstSelectedColumn();
		}
	}

	/**
	 * The column event is offset by the header label row count. Example: two header rows and
	 * column 1 give an event for index 3.
	 */
	private void selectCell(int row, int column) {
		if (!pasteInProgress) {
			listEditor.getLNTable().getSelectionModel().setSelection(new LNTableSelection(row, column), false, true);
			fireModelChanged();
			fireColumnValueChanged(column + getColumnLabelRowCount());
		}
	}

	@Override
	public int getNonScrollableColumnCount() {
		// If the fixation would cover every visible column, the superclass default is used
		// instead. Example: 4 visible columns and a fixation index of 4 give the superclass value.
		int fixedColumns = getFixedColumnCount();
		if (fixedColumns >= getColumnCount()) {
			fixedColumns = super.getNonScrollableColumnCount();
		}
		return fixedColumns;
	}

	private int getFixedColumnCount() {
		int fixedColumns = 0;
		// The visible index of the fixation column becomes the fixed count. Example: fixation at
		// index 2 gives 2, so columns 0 and 1 are fixed. With no fixation set, the count is 0.
		UUID uuidFixation = tableElement.getColumnUuidFixation();
		if (uuidFixation != null) {
			fixedColumns = columnHelper.indexOfColumn(uuidFixation);
		}
		return fixedColumns;
	}

	public LNCellFormat getCellFormat(int logicalRow, int column) {
		// The format depends only on the column; logicalRow is not used.
		return columnHelper.getColumn(column).getCellFormat();
	}

	public int getColumnLabelRowCount() {
		return columnHelper.getHeaderRowsCount();
	}

	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return columnHelper.getColumn(0).getCellFormat();
	}

	@Override
	public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
		return columnHelper.getColumn(0).getCellType();
	}

	public int getColumnCount() {
		return columnHelper.getVisibleColumnCount();
	}

	@NotNull
	@Override
	public Data getColumnLabel(int labelRow, int columnIndex) {
		return columnHelper.getCellLabel(columnIndex, labelRow);
	}

	@Override
	protected void fireModelChanged() {
		// Besides the list editor listeners, every override call also reports a "rowListKey"
		// change for the table element to the value manager. Code that should skip that second
		// event calls super.fireModelChanged directly.
		super.fireModelChanged();
		// also notify the value listeners that the table's row list changed
		valueManager.fireTableValueEntryChanged(tableElement.getElementID(), "rowListKey");
	}

	@Override
	public int getColumnLabelCellSpanning(int logicalRow, int column) {
		return columnHelper.getCellSpan(column, logicalRow);
	}

	public LNTableCellType getCellType(int row, int column) {
		TableValueColumn tvc = columnHelper.getColumn(column);
		return tvc.getCellType();
	}

	@Override
	public void removeRows(List<Integer> selectedRowIndexes) {
		// The value manager is told about the deletion under the VALUE_CHANGED key before the
		// model event fires.
		sortHelper.removeRows(selectedRowIndexes);
		valueManager.fireRowDeleted(tableElement, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
		fireModelChanged();
	}

	public void moveRow(int pasteRowIndex, int selectedRow) {
		// Moves one row inside the sort helper, then refreshes the editor and value listeners.
		sortHelper.moveRow(pasteRowIndex, selectedRow);
		fireModelChanged();
	}

	public AbstractDOMRootNode getRootNode() {
		return rootNode;
	}

	public void activate() {
		// Steps run in this order: listeners first, then the column view settings with the fixed
		// count, then the sort view settings, which receive the already loaded column helper to
		// resolve the saved sort column. The superclass notification sends no row-list event.
		valueManager.addValueEntryListener(this);
		registerListeners();
		columnHelper.loadViewProperties(tableElement, dashboardUIContext.getViewProperties(), getFixedColumnCount());
		sortHelper.loadViewProperties(tableElement, dashboardUIContext.getViewProperties(), columnHelper);
		super.fireModelChanged();
	}

	public void deactivate() {
		// Reverses activate: removes this model and the formula listeners, drops the
		// calculated-column dependencies, and stores the current column and sort settings in the
		// view properties.
		valueManager.removeValueListener(this);
		unregisterListeners();
		columnHelper.saveViewProperties(tableElement, dashboardUIContext.getViewProperties());
		sortHelper.saveViewProperties(tableElement, dashboardUIContext.getViewProperties());
	}

	public boolean masterColumnIsLocked() {
		// The master column is the first expanded column. With no expanded columns, the master
		// counts as unlocked.
		TableValueColumn column = columnHelper.getExpandedColumns().isEmpty() ? null : columnHelper.getExpandedColumns().get(0);
		return column != null && valueManager.isElementLockedFor(column.getColumnElement(), InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked();
	}

	public boolean nonMasterColumnIsLocked() {
		// Index 0 (the master) and calculated columns are skipped. The method returns true as soon
		// as any other visible column is locked for dialog editing.
		int index = 0;
		for (Iterator<TableValueColumn> iterator = columnHelper.getVisibleColumnIterator(); iterator.hasNext();) {
			TableValueColumn column = iterator.next();
			if (index > 0) {
				if (!column.isCalculated()) {
					if (valueManager.isElementLockedFor(column.getColumnElement(), InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked()) {
						return true;
					}
				}
			}
			index++;
		}
		return false;
	}

	public boolean hasFooterRow() {
		return tableElement.isShowSumRow();
	}

	/**
	 * Returns the column's aggregate over the current row list, or null when there is none to
	 * show.
	 */
	public Object getFooterValue(int columnIndex) {
		TableColumnElement columnElement = columnHelper.getColumn(columnIndex).getColumnElement();
		// No footer value is produced when the column has no element, its container is not
		// aggregated, or the table has no rows.
		if (columnElement == null || !columnElement.getColumnContainer().isAggregated() || getList().size() == 0) {
			return null;
		}
		return columnHelper.getColumn(columnIndex).getFooter(valueManager, getList());
	}

	public LNCellFormat getFooterCellFormat(int columnIndex) {
		// Debit/credit columns always get a cloned, centered sum-row format instead of the
		// column's own footer format.
		LNCellFormat fmt = columnHelper.getColumn(columnIndex).getFooterCellFormat();

		if (columnHelper.getColumn(columnIndex) instanceof TableDebitCreditColumn) {
			fmt = LNCellFormatFactory.FORMAT_ROW_SUM_CENTER.cloneFormat();
		}
		return fmt;
	}

	public Symbol getSymbol(int logicalRow, int columnIndex) {
		// Only header rows carry symbols. Collapsible header cells in scrollable columns get a
		// triangle, folder cells that are not leaves get nothing, and leaf cells over a non-empty
		// column show the sort helper's symbol for that column.
		if (logicalRow < getColumnLabelRowCount()) {
			// folders are not drawn for non-scrollable columns
			if (columnHelper.isCollapseable(logicalRow, columnIndex) && columnIndex >= getFixedColumnCount()) {
				return columnHelper.getTriangleSymbol(logicalRow, columnIndex);
			}
			if (!columnHelper.isLeaf(logicalRow, columnIndex)) {
				return null;
			}
			if (columnHelper.isEmptyColumn(columnIndex)) {
				return null;
			}
			return sortHelper.getSymbol(columnHelper.getColumn(columnIndex));
		}
		else {
			return null;
		}
	}

	/**
	 * A click on a collapsible scrollable header cell expands it. A click on a leaf header sorts
	 * by that column. Returns whether the click was handled.
	 */
	boolean toggleExpansion(int logicalRow, int columnIndex) {
		if (logicalRow < getColumnLabelRowCount()) {
			// non-scrollable columns are not expanded/collapsed
			if (columnIndex >= getFixedColumnCount() && columnHelper.isCollapseable(logicalRow, columnIndex)) {
				columnHelper.expandCell(logicalRow, columnIndex);
				fireModelChanged();
				return true;
			}
			if (columnHelper.isLeaf(logicalRow, columnIndex)) {
				// The selected stored row is captured before sorting so the same row can stay
				// selected at its new position. Example: stored row 4 moves from sorted position 1
				// to 3, so row 3 is selected. With no selected row, row 0 is used.
				Integer selectedRowIndex = getSelectedRowIndex();
				sortHelper.setSortingColumnAndSort(columnHelper.getColumn(columnIndex));
				int newSelectedRowIndex = selectedRowIndex != null ? sortHelper.getSortedValueRowList().indexOf(selectedRowIndex) : 0;
				if (isSelected()) {
					selectCell(newSelectedRowIndex, getSelectedColumn());
				}
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Uses the same conditions as toggleExpansion, so it reports true exactly for the header cells
	 * that toggleExpansion handles.
	 */
	boolean isExpandable(int logicalRow, int columnIndex) {
		if (logicalRow < getColumnLabelRowCount()) {
			if (columnIndex >= getFixedColumnCount() && columnHelper.isCollapseable(logicalRow, columnIndex)) {
				return true;
			}
			return columnHelper.isLeaf(logicalRow, columnIndex);
		}
		else {
			return false;
		}
	}

	/**
	 * Context-menu sorting. The incoming column is counted from the first scrollable column.
	 * Example: cell column 1 with 2 non-scrollable columns sorts by visible column 3. With state
	 * NONE, no column is looked up and null is passed on.
	 */
	void sortByColumn(Integer sortColumn, TableSortHelper.SortState sortAscending) {
		if (sortColumn != null) {
			sortColumn += getNonScrollableColumnCount();
		}
		TableValueColumn tvc = sortAscending != TableSortHelper.SortState.NONE ? columnHelper.getColumn(sortColumn) : null;
		Integer selectedRowIndex = getSelectedRowIndex();
		sortHelper.setSortingColumnFromContextMenuAndSort(tvc, sortAscending);
		// Keeps the previously selected stored row selected after the re-sort, falling back to row
		// 0.
		int newSelectedRowIndex = selectedRowIndex != null ? sortHelper.getSortedValueRowList().indexOf(selectedRowIndex) : 0;
		selectCell(newSelectedRowIndex, getSelectedColumn());
	}

	public void startPasteProgress() {
		// Must be paired with endPasteProgress; until then the rows are not re-sorted after each
		// pasted value.
		pasteInProgress = true;
	}

	public void endPasteProgress() {
		// Clears the flag before sorting so the final sort and model event behave as for a normal
		// change.
		pasteInProgress = false;
		sortHelper.sortList();
		fireModelChanged();
	}

	protected List<Integer> getList() {
		// The list stores no elements; on each call only its reported size is updated to the value
		// manager's current row count for this table.
		if (rowIndices.size() != valueManager.read().getRowCount(tableElement)) {
			rowIndices.size = valueManager.read().getRowCount(tableElement);
		}
		return rowIndices;
	}

	/**
	 * For every formula column, one listener is added per relevant node of its formula, and it
	 * refreshes the model when that node's value changes. Every calculated column is also
	 * registered as a dependency with the value manager.
	 */
	private void registerListeners() {
		for (TableColumnElement element : columns) {
			if (element.isFormula()) {
				Iterator<AbstractDOMNode> relevantUUIDs = ((FormulaColumnContainer)element.getColumnContainer()).getFormulaContainer().getRelevantNodes();
				while (relevantUUIDs.hasNext()) {
					AbstractDOMNode relevantNode = relevantUUIDs.next();
					// Each listener captures its own relevantNode, so one listener is needed per
					// node.
					InstanceDocumentValueEntryListener updateListener = (key, elementID) -> {
						// The element IDs are compared with equals. Whole-table
						// events are excluded because valueChanged already fires for them.
						if (Util.equals(elementID, relevantNode.getElementID())
							&& !key.equals(WHOLE_TABLE_CHANGED)) {
							fireModelChanged();
						}
					};
					valueManager.addValueEntryListener(updateListener);
					valueListeners.add(updateListener);
				}
			}
			if (element.isCalculated()) {
				valueManager.registerDependency(element);
			}
		}
	}

	private void unregisterListeners() {
		// Removes the stored formula listeners and unregisters every calculated column, so each
		// call pairs with an earlier registerListeners.
		for (InstanceDocumentValueEntryListener listener : valueListeners) {
			valueManager.removeValueListener(listener);
		}
		for (TableColumnElement column : columns) {
			if (column.isCalculated()) {
				valueManager.unregisterDependency(column);
			}
		}
	}

	/**
	 * Creates an lambda expression which, given a {@link AbstractDOMNode}, creates its corresponding list of
	 * {@link TableValueColumn}s.
	 */
	private Function<AbstractDOMNode, List<TableValueColumn>> createColumnFactory() {
		// Binds this model's value manager and root node to the static createColumn, so the column
		// helper can build columns from a node alone.
		return (abstractNode) -> createColumn(abstractNode, valueManager, rootNode);
	}

	/**
	 * Creates the list of additional user actions: the Expand/Collapse action and the sorting actions.
	 */
	public List<ListEditorUserAction> getAdditonalUserActions(ListEditor listEditor) {
		// The actions are returned in this order: expand/collapse, ascending, descending, no
		// sorting.
		List<ListEditorUserAction> userActions = new ArrayList<ListEditorUserAction>();
		ListEditorUserAction collapseAllAction = new ExpandCollapseAction(listEditor, tableElement);
		userActions.add(collapseAllAction);
		ListEditorUserAction sortAscendingAction = new SortAscendingAction(listEditor);
		userActions.add(sortAscendingAction);
		ListEditorUserAction sortDescendingAction = new SortDescendingAction(listEditor);
		userActions.add(sortDescendingAction);
		ListEditorUserAction sortNoneAction = new SortNoneAction(listEditor);
		userActions.add(sortNoneAction);
		return userActions;
	}

	boolean isDebitCreditColumn(int columnIndex) {
		return columnHelper.getColumn(columnIndex).isDCColumn();
	}

	/**
	 * Determines whether we are in a {@link TableCollapsedColumn} and it is fully collapsed.
	 */
	boolean isFullyCollapsedColumn(int columnIndex) {
		// True only when the visible column is a collapsed placeholder and the column helper
		// reports it as fully collapsed.
		if (columnHelper.getColumn(columnIndex).isCollapsedColumn()) {
			if (columnHelper.isFullCollapsedColumn(columnIndex)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the {@link TableValueColumn}s for the given node if it is a {@link TableColumnElement}.
	 */
	public static List<TableValueColumn> createColumn(AbstractDOMNode node, InstanceDocumentValueManager valueManager, AbstractDOMRootNode rootNode) {
		// Nodes that are not column elements, and column elements without a data type, yield an
		// empty list. Local-currency and decimal columns yield a second debit/credit column when
		// that look is configured. Every other type yields one column, and an unhandled type
		// throws.
		if (node instanceof TableColumnElement) {
			TableColumnElement tce = (TableColumnElement) node;

			boolean dcLayout = tce.getDebitCreditConf().isDebitCreditLookAndFeel();
			DataType dataType = tce.getDataType();
			// The lock is checked for this column element itself and decides whether its cells get
			// an editor.
			boolean masterColumnLocked = valueManager.isElementLockedFor(tce, InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked();
			if (dataType != null) {
				List<TableValueColumn> tableValueColumns = new ArrayList<TableValueColumn>();
				switch (dataType) {
					case VALUE_IN_LOCAL_CURRENCY:
						LNCellFormat cellFormat = LocalCurrencyDebitCreditValueEditor.getCellFormatList(valueManager).get(0);
						tableValueColumns.add(createValueColumn(tce, cellFormat, masterColumnLocked, valueManager));
						if (dcLayout) {
							tableValueColumns.add(createDebitCreditColumn(tce, masterColumnLocked, valueManager));
						}
						break;
					case DECIMAL_NUMBER:
						// The decimal count of the element selects the number format.
						cellFormat = DecimalDebitCreditValueEditor.getCellFormatList(tce.getDecimalsAsFormattedNumber().intValue()).get(0);
						tableValueColumns.add(createValueColumn(tce, cellFormat, masterColumnLocked, valueManager));
						if (dcLayout) {
							tableValueColumns.add(createDebitCreditColumn(tce, masterColumnLocked, valueManager));
						}
						break;
					case PERCENT:
						// The percent format gets two more decimals than configured. Example: 1
						// configured decimal requests a format with 3.
						cellFormat = PercentageValueEditor.getCellFormatList(tce.getDecimalsAsFormattedNumber().intValue() + 2).get(0);
						tableValueColumns.add(createValueColumn(tce, cellFormat, masterColumnLocked, valueManager));
						break;
					case SINGLE_LINE_TEXT:
						cellFormat = SingleLineTextValueEditor.getCellFormatList().get(0);
						tableValueColumns.add(createValueColumn(tce, cellFormat, masterColumnLocked, valueManager));
						break;
					case DATE:
						cellFormat = DateValueEditor.getCellFormatList().get(0);
						tableValueColumns.add(createValueColumn(tce, cellFormat, masterColumnLocked, valueManager));
						break;
					case DATE_TIME:
						cellFormat = DateTimeValueEditor.getCellFormatList().get(0);
						tableValueColumns.add(createValueColumn(tce, cellFormat, masterColumnLocked, valueManager));
						break;
					case TIME:
						cellFormat = TimeValueEditor.getCellFormatList().get(0);
						tableValueColumns.add(createValueColumn(tce, cellFormat, masterColumnLocked, valueManager));
						break;
					case TRUE_FALSE:
						cellFormat = BooleanValueEditor.getCellFormatList().get(0);
						tableValueColumns.add(createValueColumn(tce, cellFormat, masterColumnLocked, valueManager));
						break;
					case SINGLE_CHOICE:
						tableValueColumns.add(createSingleChoiceColumn(tce, masterColumnLocked, valueManager, rootNode));
						break;
					default:
						throw new IllegalStateException("snh: unexpected DataType in LNTableValueListEditorModel.initColumnList");
				}
				return tableValueColumns;
			}
		}
		return Collections.emptyList();
	}

	private static TableValueColumn createValueColumn(TableColumnElement tableColumnValueElement, LNCellFormat cellFormat, boolean masterColumnLocked, InstanceDocumentValueManager valueManager) {
		// Locked and calculated columns have their cell editor cleared, so their cells get no
		// editor.
		if (masterColumnLocked || tableColumnValueElement.isCalculated()) {
			cellFormat.setCellEditor(null);
		}
		return new TableValueColumn(tableColumnValueElement, cellFormat, valueManager);
	}

	private static TableDebitCreditColumn createDebitCreditColumn(TableColumnElement tableColumnValueElement, boolean debitCreditColumnLocked, InstanceDocumentValueManager valueManager) {
		// The shared factory format is cloned before its editor is set, so the constant itself is
		// not changed.
		LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
		if (tableColumnValueElement.isCalculated() || debitCreditColumnLocked) {
			cellFormat.setCellEditor(null);
		}
		else {
			cellFormat.setCellEditor(new StringField());
		}
		return new TableDebitCreditColumn(tableColumnValueElement, cellFormat, valueManager);
	}

	private static TableSingleChoiceColumn createSingleChoiceColumn(TableColumnElement tableColumnValueElement, boolean masterColumnLocked, InstanceDocumentValueManager valueManager, AbstractDOMRootNode rootNode) {
		// The enumeration's hidden UUIDs from the value manager are passed on to build the choice
		// format.
		Set<UUID> singleChoiceEnumerationUUIDs = valueManager.getHiddenUUIDs(tableColumnValueElement.getEnumeration());
		LNCellFormat cellFormat = SingleChoiceValueEditor.getCellFormatList(tableColumnValueElement.getEnumeration(), true,
			singleChoiceEnumerationUUIDs).get(0);
		if (masterColumnLocked || tableColumnValueElement.isCalculated()) {
			cellFormat.setCellEditor(null);
		}
		return new TableSingleChoiceColumn(tableColumnValueElement, cellFormat, valueManager);
	}

	private TableValueColumn createCollapsedColumn() {
		return new TableCollapsedColumn();
	}

	/**
	 * Row index list that reports an explicitly set size instead of the size of its content.
	 */
	private static class RowIndexList extends ArrayList<Integer> {

		/**
		 * Public so getList can write it directly; size() returns it no matter what the list
		 * actually contains.
		 */
		public int size;

		public RowIndexList(int size) {
			super(0);
			this.size = size;
		}

		@Override
		public int size() {
			return size;
		}
	}

	/**
	 * Sorts the rows in the table in ascending order, by what's on the column selected in the ListEditor. This action is
	 * available in the context menu.
	 */
	private final class SortAscendingAction extends ListEditorUserAction {

		/**
		 * Set in fillPopupMenu from the interacted cell; execute reads it, so the menu must be
		 * filled before the action runs.
		 */
		LNTableCell cell;

		private SortAscendingAction(ListEditor editor) {
			super(editor, UIName.DE("Aufsteigend sortieren"), Symbol.SORT_A_TO_Z_16, null);
		}

		protected void execute(ListEditorSelection selection) {
			// Sorts ascending by the right-clicked cell's column through sortByColumn.
			sortByColumn(cell.getColumn(), TableSortHelper.SortState.ASCENDING);
		}

		@Override
		protected void fillPopupMenu(UserActionList actionList, LNTableContext context) {
			cell = context.getInteractedCell();
			super.fillPopupMenu(actionList, context);
		}

		protected boolean isUsable(ListEditorSelection selection) {
			return true;
		}

		public ListEditorUserAction.Location getLocation() {
			return ListEditorUserAction.Location.POPUP;
		}
	}

	/**
	 * Sorts the rows in the table in descending order, by what's on the column selected in the ListEditor. This action
	 * is available in the context menu.
	 */
	private final class SortDescendingAction extends ListEditorUserAction {

		private LNTableCell cell;

		private SortDescendingAction(ListEditor editor) {
			super(editor, UIName.DE("Absteigend sortieren"), Symbol.SORT_Z_TO_A_16, null);
		}

		protected void execute(ListEditorSelection selection) {
			// Sorts descending by the right-clicked cell's column, the same way as the ascending
			// action.
			sortByColumn(cell.getColumn(), TableSortHelper.SortState.DESCENDING);
		}

		@Override
		protected void fillPopupMenu(UserActionList actionList, LNTableContext context) {
			cell = context.getInteractedCell();
			super.fillPopupMenu(actionList, context);
		}

		protected boolean isUsable(ListEditorSelection selection) {
			return true;
		}

		@Override
		protected boolean isVisible(boolean isListEditorEnabled) {
			return super.isVisible(isListEditorEnabled);
		}

		public ListEditorUserAction.Location getLocation() {
			return ListEditorUserAction.Location.POPUP;
		}
	}

	/**
	 * Performs no sorting of the rows. This action is available in the context menu.
	 */
	private final class SortNoneAction extends ListEditorUserAction {

		private SortNoneAction(ListEditor editor) {
			super(editor, UIName.DE("Keine Sortierung"), Symbol.NIL, null);
		}

		protected void execute(ListEditorSelection selection) {
			// With state NONE, no column is resolved and the sort helper is given a null column.
			sortByColumn(null, TableSortHelper.SortState.NONE);
		}

		protected boolean isUsable(ListEditorSelection selection) {
			return true;
		}

		public ListEditorUserAction.Location getLocation() {
			return ListEditorUserAction.Location.POPUP;
		}
	}

	/**
	 * Collapse/Expand all tree columns
	 */
	private final class ExpandCollapseAction extends ListEditorUserAction {

		/**
		 * The table whose column tree the popup collapses or expands; with null, execute does
		 * nothing.
		 */
		private final TableElement tableElement;
		/**
		 * Kept from createToolbarButton because execute anchors the popup below this button.
		 */
		private AbstractButton toolbarButton;

		private ExpandCollapseAction(ListEditor editor, TableElement tableElement) {
			super(editor, UIText.DE("Ebenen auf- und zuklappen"), Symbol.createCascadingSymbol(Symbol.FOLDER_EXPANSION_CONTROL_16, Symbol.FOLDER_EXPANSION_CONTROL_16), null);
			this.tableElement = tableElement;
		}

		@Override
		public AbstractButton createToolbarButton() {
			toolbarButton = super.createToolbarButton();
			return toolbarButton;
		}

		protected void execute(ListEditorSelection selection) {
			if (tableElement == null) {
				return;
			}

			// Builds a two-entry popup. The first entry calls expandFromColumn from the first
			// non-fixed column, and the second expands every group. Both entries then refresh the
			// model.
			UserActionList actions = new UserActionList();

			actions.add(new AbstractUserAction(getUIContext(), UIText.DE("Alle Ebenen zuklappen")) {
				protected void execute(ActionEvent event) {
					columnHelper.expandFromColumn(getFixedColumnCount());
					TaxonomyTableValueListEditorModel.this.fireModelChanged();
				}
			});
			actions.add(new AbstractUserAction(getUIContext(), UIText.DE("Alle Ebenen aufklappen")) {
				protected void execute(ActionEvent event) {
					columnHelper.expandAll();
					TaxonomyTableValueListEditorModel.this.fireModelChanged();
				}
			});

			PopupManager.showPopup(actions, toolbarButton, 0, toolbarButton.getHeight(), false);
		}

		@Override
		protected boolean isVisible(boolean isListEditorEnabled) {
			return true;
		}

		protected boolean isUsable(ListEditorSelection selection) {
			// Usable only when the table element has at least one column.
			return tableElement.getColumnIterator().hasNext();
		}
	}
}
