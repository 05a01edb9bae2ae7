/*
 * Keeps, for one table, a mapping from displayed row positions to stored value rows, and reorders
 * it by a chosen column. rowIndices holds the value rows 0..n-1 in stored order. sortedRowIndices
 * lists, for each displayed row, which value row it shows. sortList rebuilds that list from
 * rowIndices and sorts it with the comparator registered for the column's DataType. Header clicks
 * cycle the sort state and context-menu calls set it directly, while row edits translate display
 * positions through sortedRowIndices before writing to the InstanceDocumentValueManager. The
 * column and state are persisted as a column UUID plus the SortState ordinal.
 */
package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.table.columns.TableValueColumn;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.application.viewconfig.TaxonomyConfigurationViewConfig;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.PercentageNumber;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;

import org.jetbrains.annotations.NotNull;

/**
 * This class contains helper methods for handling sorting, mainly toggling sorting state (ascending,
 * descending & none) and sorting the rows of table using a column sorting method according to the values in the sorted
 * column.
 *
 */
public class TableSortHelper {
	/**
	 * Key under which the SortState ordinal is stored in the view properties, next to the sorting
	 * column UUID.
	 */
	private static final String SORT_STATE_KEY = "SortStateOfTheTable";
	/**
	 * Stores key for UUID from SortingColumn into Taxonomy Config parameters
	 */
	private static final String SORTING_COLUMN_UUID_KEY = "UUIDfromSortingColumn";
	/**
	 * Comparator per column DataType; currency and decimal columns share NumberComparator, and a
	 * type with no entry leaves sortList in stored row order.
	 */
	private static Map<DataType, ColumnComparator> COMPARATORS = new HashMap<>();
	private final TableElement tableElement;
	private final InstanceDocumentValueManager valueManager;
	/**
	 * Column currently sorted on, or null when no column is sorted; getSymbol and
	 * cycleSortingColumn compare it by identity.
	 */
	private TableValueColumn sortingColumn = null;
	private SortState sortState = SortState.NONE;
	/**
	 * For each displayed row position, the value row index it shows; getSortedValueRowList hands
	 * out this list itself, and sortList replaces it with a new list.
	 */
	private List<Integer> sortedRowIndices;
	/**
	 * Value row indices in storage order, 0 to row count minus 1; the unsorted baseline that
	 * sortList copies.
	 */
	private List<Integer> rowIndices;
	/**
	 * Maps displayed row positions to value row indices; it reads the sortedRowIndices field on
	 * each call, so it follows later reassignments of that list.
	 */
	private UnaryOperator<List<Integer>> indexMapper;

	static {
		COMPARATORS.put(DataType.VALUE_IN_LOCAL_CURRENCY, new NumberComparator());
		COMPARATORS.put(DataType.PERCENT, new PercentComparator());
		COMPARATORS.put(DataType.DATE, new DateComparator());
		COMPARATORS.put(DataType.SINGLE_LINE_TEXT, new TextComparator());
		COMPARATORS.put(DataType.DECIMAL_NUMBER, new NumberComparator());
		COMPARATORS.put(DataType.TRUE_FALSE, new BooleanComparator());
		COMPARATORS.put(DataType.SINGLE_CHOICE, new ChoiceComparator());
		COMPARATORS.put(DataType.TIME, new TimeComparator());
		COMPARATORS.put(DataType.DATE_TIME, new DateTimeComparator());
	}

	public TableSortHelper(TableElement tableElement, InstanceDocumentValueManager valueManager) {
		// Builds [0, 1, ..., n-1] from the current row count, so the initial display order matches
		// stored order.
		this.rowIndices = IntStream.iterate(0, i -> i + 1)
								   .limit(valueManager.read().getRowCount(tableElement))
								   .boxed()
								   .collect(Collectors.toList());
		this.sortedRowIndices = new ArrayList<>(rowIndices);
		this.indexMapper = list -> list.stream().map(i -> sortedRowIndices.get(i)).collect(Collectors.toList());
		this.valueManager = valueManager;
		this.tableElement = tableElement;
	}

	/**
	 * Returns the arrow icon only for the column being sorted while a sort state is active; every
	 * other column gets null.
	 */
	public Symbol getSymbol(TableValueColumn column) {
		if (sortState != SortState.NONE) {
			if (sortingColumn != null && sortingColumn == column) {
				return sortState == SortState.ASCENDING ? Symbol.SORT_A_TO_Z_16 : Symbol.SORT_Z_TO_A_16;
			}
		}
		return null;
	}

	public void setSortingColumnAndSort(TableValueColumn column) {
		cycleSortingColumn(column);
		sortList();
	}

	/**
	 * A different column while one is sorted restarts at ascending; otherwise the state advances
	 * NONE, ASCENDING, DESCENDING, then back to NONE. Example: clicking A three times gives
	 * ascending, descending, unsorted; clicking A then B gives B ascending.
	 */
	void cycleSortingColumn(TableValueColumn column) {
		if (sortingColumn != null && column != sortingColumn) {
			sortingColumn = column;
			sortState = SortState.ASCENDING;
		} else {
			switch (sortState) {
				case NONE:
					sortState = SortState.ASCENDING;
					sortingColumn = column;
					break;
				case ASCENDING:
					sortState = SortState.DESCENDING;
					break;
				case DESCENDING:
					sortState = SortState.NONE;
					sortingColumn = null;
					// Restores ascending value-row order when the sort is switched off;
					// setSortingColumnAndSort then rebuilds the list from rowIndices in sortList
					// anyway.
					sortRowIndices();
					break;
			}
		}
	}

	/**
	 * Sort the rows of the table AND set the sorting column. This is only necessary when setting the sorting column
	 * in the context menu, but not when clicking the column header.
	 */
	public void setSortingColumnFromContextMenuAndSort(TableValueColumn column, SortState sortState) {
		// The state is set first so that sortList reads the new column and direction; with NONE
		// the list keeps the numeric order produced by sortRowIndices.
		setSortingColumnFromContextMenu(column, sortState);
		if (sortState != SortState.NONE) {
			sortList();
		}
	}

	/**
	 * Sets the sorting column. This is used when setting the sorting column in the context menu, but not when
	 * clicking the column header.
	 */
	public void setSortingColumnFromContextMenu(TableValueColumn column, SortState sortState) {
		this.sortState = sortState;
		sortingColumn = column;
		// Resets sortedRowIndices to ascending value-row order, so a NONE state shows stored order
		// without calling sortList.
		sortRowIndices();
	}

	private void sortRowIndices() {
		// Orders value row indices numerically and places null entries after all non-null ones.
		sortedRowIndices.sort(new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				// move deleted rows to end of list
				if (o1 != null && o2 != null) {
					return o1.compareTo(o2);
				} else if (o1 == null && o2 != null) {
					return 1;
				} else if (o1 != null) {
					return -1;
				}
				return 0;
			}
		});
	}

	public void sortList() {
		// Always starts from stored order, so the result never depends on an earlier sort; with no
		// active state, no data type or no comparator it stays in that order.
		sortedRowIndices = new ArrayList<>(rowIndices);
		DataType dataType = getSortDataType();
		if (sortState != SortState.NONE) {
			if (dataType != null) {
				ColumnComparator comparator = COMPARATORS.get(dataType);
				final boolean ascending = sortState == SortState.ASCENDING;
				// The comparator lambda below uses these copies rather than the fields.
				final SortState sortState = this.sortState;
				final TableValueColumn sortingColumn = this.sortingColumn;

				if (comparator != null) {
					// List.sort is stable, so rows with equal values keep their stored order.
					sortedRowIndices.sort((i1, i2) -> comparator.compare(i1, i2, ascending, sortingColumn, sortState));
				}
			}
		}
	}

	/**
	 * Returns null when no column is sorted or the column has no element, which sortList treats as
	 * keeping stored order.
	 */
	private DataType getSortDataType() {
		if (sortingColumn != null) {
			TableColumnElement columnElement = sortingColumn.getColumnElement();
			if (columnElement != null) {
				return columnElement.getDataType();
			}
		}
		return null;
	}

	/**
	 * Returns the live list, not a copy; callers see its contents change until the next call
	 * replaces the field.
	 */
	public List<Integer> getSortedValueRowList() {
		return sortedRowIndices;
	}

	/**
	 * Adds a row to the valueManager and updates the sort indices accordingly.
	 * @param rowIndex The position at which the new row is inserted.
	 */
	public void addRow(int rowIndex) {
		Integer valueRowIndex;
		// While sorted, the new value row goes at the end of storage and only its display position
		// is rowIndex. Example: three rows shown as [2,0,1], addRow(1) stores value row 3 and
		// gives [2,3,0,1].
		if (isSorting()) {
			// To add a row while the table is sorted, just add a new value row at the
			// end of the table.
			valueRowIndex = rowIndices.size();
			rowIndices.add(valueRowIndex);
			valueManager.write().addTableRow(tableElement, valueRowIndex);
		} else {
			valueRowIndex = rowIndex; //use rowIndex as valueRowIndex as it is not sorted; rows have correct order
			valueManager.write().addTableRow(tableElement, valueRowIndex);

			// Storage now holds one more row, so the identity list grows by one.
			rowIndices = IntStream.iterate(0, i -> i + 1)
								  .limit(rowIndices.size() + 1)
								  .boxed()
								  .collect(Collectors.toList());

			// Every value index at or above the inserted one shifts up. Example: [0,1,2] with
			// addRow(1) becomes [0,2,3], and the insert below gives [0,1,2,3].
			sortedRowIndices = sortedRowIndices.stream()
											   .map(i -> i >= valueRowIndex ? i + 1 : i)
											   .collect(Collectors.toList());
		}
		// Places the new value row at the requested display position in both branches.
		sortedRowIndices.add(rowIndex, valueRowIndex);
	}

	public void setValue(int row, Object value, TableValueColumn column, boolean sortAfterSetting) {
		// row is a display position and is translated to its value row before writing.
		column.setValue(sortedRowIndices.get(row), column.getColumnElement(), value);
		// Re-sorts only when the edited column is the sorting column and sortAfterSetting is
		// false; otherwise the row keeps its position until the next sort.
		if (column.equals(sortingColumn) && !sortAfterSetting) {
			sortList();
		}
	}

	public void removeRows(List<Integer> rows) {
		// Sorts the caller's list in place, ascending, so the offset in the loop below matches
		// positions that shift left after each removal.
		rows.sort(Integer::compareTo);

		int removedRows = 0;

		// Must run before the loop changes sortedRowIndices, because indexMapper translates
		// display positions through that list.
		valueManager.write().removeTableRow(tableElement, indexMapper.apply(rows));

		for (int index : rows) {
			// The post-decrement makes the first removal use index and each later one subtract one
			// more for rows already removed. Example: sortedRowIndices [2,0,1] and rows [0,2]
			// remove position 0 (value 2), then position 1 (value 1), leaving [0].
			Integer removedValueRow = sortedRowIndices.remove(index + removedRows--);
			// Renumbers the remaining value rows above the removed one down by one, matching
			// storage after the removal.
			sortedRowIndices = sortedRowIndices.stream()
											   .map(i -> i >= removedValueRow ? i - 1 : i)
											   .collect(Collectors.toList());
		}

		// Rebuilt from the value manager's row count rather than adjusted step by step.
		rowIndices = IntStream.iterate(0, i -> i + 1)
							  .limit(valueManager.read().getRowCount(tableElement))
							  .boxed()
							  .collect(Collectors.toList());
	}

	/**
	 * Moves a row on the valueManager and updates the sort indices accordingly.
	 * @param rowIndexFrom Old position of the row.
	 * @param rowIndexTo New position of the row.
	 */
	public void moveRow(int rowIndexFrom, int rowIndexTo) {
		// Holds only when the display row at rowIndexFrom shows the same value row, as in stored
		// order; the view model's isRowMovable refuses moves while a sort is active.
		assert rowIndices.get(rowIndexFrom).equals(sortedRowIndices.get(rowIndexFrom));
		valueManager.write().moveTableRow(tableElement, rowIndexFrom, rowIndexTo);
		// Rebuilds sortedRowIndices from stored order after the move, and re-sorts if a state is
		// active.
		sortList();
	}


	public void saveViewProperties(TableElement tableElement, @NotNull Map<String, Object> columnViewProperties) {
		// The saved UUID is null when no column is sorted.
		TaxonomyConfigurationViewConfig.saveProperty(columnViewProperties, tableElement.getElementID(),
				SORTING_COLUMN_UUID_KEY, getSortingColumnUUID());
		// Stored as the enum ordinal, so reordering the SortState constants changes the meaning of
		// saved values.
		TaxonomyConfigurationViewConfig.saveProperty(columnViewProperties, tableElement.getElementID(),
				SORT_STATE_KEY, sortState.ordinal());
	}

	private UUID getSortingColumnUUID() {
		if (sortingColumn != null) {
			TableColumnElement columnElement = sortingColumn.getColumnElement();
			if (columnElement != null) {
				return columnElement.getUUID();
			}
		}
		return null;
	}

	boolean isSorting() {
		return sortState != SortState.NONE;
	}

	@SuppressWarnings("unchecked")
	public void loadViewProperties(TableElement tableElement, Map<String, Object> columnViewProperties, TreeColumnHelper treeColumnHelper) {
		// Cleared first, so a missing UUID, or a column not among the expanded columns, leaves the
		// table unsorted.
		sortingColumn = null;
		sortState = SortState.NONE;
		UUID uuid = (UUID) TaxonomyConfigurationViewConfig.loadProperty(columnViewProperties,
				tableElement.getElementID(), SORTING_COLUMN_UUID_KEY);
		if (uuid != null) {
			// find correct column from found UUID, to set as the sorting column
			for (TableValueColumn column : (List<TableValueColumn>) treeColumnHelper.getExpandedColumns()) {
				if (column.getColumnElement().getUUID().equals(uuid)) {
					sortingColumn = column;
					break;
				}
			}
			if (sortingColumn != null) {
				Integer sort = (Integer) TaxonomyConfigurationViewConfig.loadProperty(columnViewProperties,
						tableElement.getElementID(), SORT_STATE_KEY);
				if (sort != null) {
					// Ordinals 0, 1 and 2 map to ASCENDING, DESCENDING and NONE; a value outside
					// that range throws ArrayIndexOutOfBoundsException.
					sortState = SortState.values()[sort];
				} else {
					// A saved column without a saved state defaults to ascending.
					sortState = SortState.ASCENDING;
				}
			}
		}

		if (sortState != SortState.NONE) {
			sortList();
		}
	}

	/**
	 * Empty means null or NIL per DataUtil. Empty values come first when ascending and last when
	 * descending, and two empty values are equal; null is returned only when both are filled,
	 * telling the caller to compare real values. Example: ascending, empty versus 5 gives -1.
	 */
	private static Integer compareNullValues(Object value1, Object value2, boolean ascending) {
		if (DataUtil.isNullorNIL(value1) && !DataUtil.isNullorNIL(value2)) {
			return ascending ? -1 : 1;
		} else if (!DataUtil.isNullorNIL(value1) && DataUtil.isNullorNIL(value2)) {
			return ascending ? 1 : -1;
		} else if (DataUtil.isNullorNIL(value1) && DataUtil.isNullorNIL(value2)) {
			return 0;
		} else {
			return null;
		}
	}

	/**
	 * Ordinals are persisted by saveViewProperties and read back by loadViewProperties.
	 */
	public enum SortState {
		ASCENDING, DESCENDING, NONE
	}

	private interface ColumnComparator {
		/**
		 * Receives value row indices, not display positions, and reads the cells through
		 * column.getValue.
		 */
		int compare(Integer valueRowIndex1, Integer valueRowIndex2, boolean ascending, TableValueColumn column, SortState sortState);
	}

	private static class NumberComparator implements ColumnComparator {
		@Override
		public int compare(Integer valueRowIndex1, Integer valueRowIndex2, boolean ascending, TableValueColumn column, SortState sortState) {
			FormattedNumber o1 = (FormattedNumber) column.getValue(valueRowIndex1);
			FormattedNumber o2 = (FormattedNumber) column.getValue(valueRowIndex2);

			Integer nullCompare = compareNullValues(o1, o2, ascending);
			if (nullCompare != null) {
				return nullCompare;
			}
			// ascending and sortState come from the same state, so empty and filled values are
			// ordered in one direction.
			return sortState == SortState.ASCENDING ? o1.compareTo(o2) : o2.compareTo(o1);
		}
	}

	private static class PercentComparator implements ColumnComparator {
		@Override
		public int compare(Integer valueRowIndex1, Integer valueRowIndex2, boolean ascending, TableValueColumn column, SortState sortState) {
			PercentageNumber o1 = (PercentageNumber) column.getValue(valueRowIndex1);
			PercentageNumber o2 = (PercentageNumber) column.getValue(valueRowIndex2);

			Integer nullCompare = compareNullValues(o1, o2, ascending);
			if (nullCompare != null) {
				return nullCompare;
			}
			return sortState == SortState.ASCENDING ? o1.compareTo(o2) : o2.compareTo(o1);
		}
	}

	private static class TextComparator implements ColumnComparator {
		@Override
		public int compare(Integer valueRowIndex1, Integer valueRowIndex2, boolean ascending, TableValueColumn column, SortState sortState) {
			String o1 = (String) column.getValue(valueRowIndex1);
			String o2 = (String) column.getValue(valueRowIndex2);

			Integer nullCompare = compareNullValues(o1, o2, ascending);
			if (nullCompare != null) {
				return nullCompare;
			}
			// Compares case-insensitively, so "abc" and "ABC" are equal and keep their stored
			// order.
			return sortState == SortState.ASCENDING ? o1.compareToIgnoreCase(o2) : o2.compareToIgnoreCase(o1);
		}
	}

	private static class BooleanComparator implements ColumnComparator {
		@Override
		public int compare(Integer valueRowIndex1, Integer valueRowIndex2, boolean ascending, TableValueColumn column, SortState sortState) {
			Bool o1 = (Bool) column.getValue(valueRowIndex1);
			Bool o2 = (Bool) column.getValue(valueRowIndex2);

			Integer nullCompare = compareNullValues(o1, o2, ascending);
			if (nullCompare != null) {
				return nullCompare;
			}
			// The branches match the other comparators: ASCENDING yields
			// o1.compareTo(o2).
			return sortState == SortState.ASCENDING ? o1.compareTo(o2) : o2.compareTo(o1);
		}
	}

	private static class TimeComparator implements ColumnComparator {
		@Override
		public int compare(Integer valueRowIndex1, Integer valueRowIndex2, boolean ascending, TableValueColumn column, SortState sortState) {
			TimeOfDay o1 = (TimeOfDay) column.getValue(valueRowIndex1);
			TimeOfDay o2 = (TimeOfDay) column.getValue(valueRowIndex2);

			Integer nullCompare = compareNullValues(o1, o2, ascending);
			if (nullCompare != null) {
				return nullCompare;
			}
			return sortState == SortState.ASCENDING ? o1.compareTo(o2) : o2.compareTo(o1);
		}
	}

	private static class DateComparator implements ColumnComparator {
		@Override
		public int compare(Integer valueRowIndex1, Integer valueRowIndex2, boolean ascending, TableValueColumn column, SortState sortState) {
			Date o1 = (Date) column.getValue(valueRowIndex1);
			Date o2 = (Date) column.getValue(valueRowIndex2);

			Integer nullCompare = compareNullValues(o1, o2, ascending);
			if (nullCompare != null) {
				return nullCompare;
			}

			// Handles dates that passed the DataUtil check but still report isNIL, with the same
			// rule of empty first when ascending.
			if (o1.isNIL() && !o2.isNIL()) {	// empty dates come before filled dates when ascending
				return ascending ? -1 : 1;
			} else if (!o1.isNIL() && o2.isNIL()) {
				return ascending ? 1 : -1;
			}
			return sortState == SortState.ASCENDING ? o1.compareTo(o2) : o2.compareTo(o1);
		}
	}

	private static class DateTimeComparator implements ColumnComparator {
		@Override
		public int compare(Integer valueRowIndex1, Integer valueRowIndex2, boolean ascending, TableValueColumn column, SortState sortState) {
			DateTime o1 = (DateTime) column.getValue(valueRowIndex1);
			DateTime o2 = (DateTime) column.getValue(valueRowIndex2);

			Integer nullCompare = compareNullValues(o1, o2, ascending);
			if (nullCompare != null) {
				return nullCompare;
			}

			// Same NIL handling as for dates.
			if (o1.isNIL() && !o2.isNIL()) {	// empty dates come before filled dates when ascending
				return ascending ? -1 : 1;
			} else if (!o1.isNIL() && o2.isNIL()) {
				return ascending ? 1 : -1;
			}
			return sortState == SortState.ASCENDING ? o1.compareTo(o2) : o2.compareTo(o1);
		}
	}

	/**
	 * Sorts single-choice cells by the label of their list element in the selected language of the
	 * DOM root.
	 */
	private static class ChoiceComparator implements ColumnComparator {
		@Override
		public int compare(Integer valueRowIndex1, Integer valueRowIndex2, boolean ascending, TableValueColumn column, SortState sortState) {
			Object o1 = column.getValue(valueRowIndex1);
			Object o2 = column.getValue(valueRowIndex2);

			Integer nullCompare = compareNullValues(o1, o2, ascending);
			if (nullCompare != null) {
				return nullCompare;
			}

			// values are list elements themselves
			if (o1 instanceof SelectableListElement && o2 instanceof SelectableListElement) {
				final SelectableListElement element1 = (SelectableListElement) o1;
				final SelectableListElement element2 = (SelectableListElement) o2;

				// The language is taken from the first element's root node and used for both
				// labels.
				DOMLanguage language = element1.getDOMRootNode().getSelectedLanguage();
				String firstString = element1.getElementName(language.getID(), "label");
				String secondString = element2.getElementName(language.getID(), "label");
				return sortState == SortState.ASCENDING ? firstString.compareToIgnoreCase(secondString) :
						secondString.compareToIgnoreCase(firstString);
			}

			TableColumnElement columnElement = column.getColumnElement();

			// Values that are not list elements may be UUIDs, which are resolved through the
			// column's selected enum.
			if (columnElement.getDataType() == DataType.SINGLE_CHOICE) {
				if (o1 instanceof UUID && o2 instanceof UUID) {
					EnumElement enumElement = columnElement.getSelectedEnum();

					SelectableListElement element1 = enumElement.findSelectedListElement((UUID) o1);
					SelectableListElement element2 = enumElement.findSelectedListElement((UUID) o2);

					String language = columnElement.getDOMRootNode().getSelectedLanguage().getID();

					String firstString = element1.getElementName(language, "label");
					String secondString = element2.getElementName(language, "label");
					return sortState == SortState.ASCENDING ? firstString.compareToIgnoreCase(secondString) :
							secondString.compareToIgnoreCase(firstString);
				}
			}
			// Mixed or unrecognised value kinds compare as equal.
			return 0;
		}
	}
}
