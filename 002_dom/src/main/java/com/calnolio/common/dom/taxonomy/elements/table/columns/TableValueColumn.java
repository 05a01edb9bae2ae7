package com.calnolio.common.dom.taxonomy.elements.table.columns;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TableKey;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A column of the value table of a taxonomy table in an instance document: it shows and enters the
 * values of one table column element, row by row, through the value manager.
 */
public class TableValueColumn {

	/**
	 * Null, like the value manager, only for columns built with the protected constructor. Such
	 * columns must override every method that reads either field, as TableCollapsedColumn does.
	 */
	@Nullable
	private final TableColumnElement columnElement;
	private final LNCellFormat cellFormat;
	@Nullable
	private final InstanceDocumentValueManager valueManager;

	public TableValueColumn(TableColumnElement columnElement, LNCellFormat cellFormat, InstanceDocumentValueManager valueManager) {
		this.columnElement = columnElement;
		this.cellFormat = cellFormat;
		this.valueManager = valueManager;
	}

	/**
	 * A column without column element, e.g. standing in for collapsed columns.
	 */
	protected TableValueColumn(LNCellFormat cellFormat) {
		this.columnElement = null;
		this.cellFormat = cellFormat;
		this.valueManager = null;
	}

	@Nullable
	public TableColumnElement getColumnElement() {
		return columnElement;
	}

	public LNCellFormat getCellFormat() {
		return cellFormat;
	}

	public LNTableCellType getCellType() {
		DataType dataType = columnElement.getDataType();
		FormattedNumber decimals = columnElement.getDecimalsAsFormattedNumber();
		// Missing decimals count as 0. Percent cells get two digits more, e.g. 1 decimal gives 3
		// digits, the same rule the value manager uses for percent entries.
		int digits = decimals == null ? 0 : decimals.intValue();
		return dataType.getCellType(dataType == DataType.PERCENT ? digits + 2 : digits);
	}

	protected InstanceDocumentValueManager getValueManager() {
		return valueManager;
	}

	/**
	 * A null row gives the key of the column total.
	 */
	protected TableKey createKey(@Nullable Integer row) {
		return InstanceDocumentValueManager.createTableKey(columnElement.getParentTable(), columnElement, row);
	}

	/**
	 * The value of the cell in the row (index into the stored rows of the table).
	 */
	public Object getValue(Integer row) {
		return valueManager.read().getDisplayValue(createKey(row));
	}

	/**
	 * Enters the value into the cell of the row for the column.
	 */
	public void setValue(Integer row, TableColumnElement column, Object value) {
		// The key is built from the column passed in, not from this column's element.
		valueManager.write().setDisplayValue(InstanceDocumentValueManager.createTableKey(column.getParentTable(), column, row), value);
	}

	public boolean isCalculated() {
		// A column without an element is never calculated.
		return columnElement != null && columnElement.isCalculated();
	}

	public boolean isCollapsedColumn() {
		return false;
	}

	public boolean isDCColumn() {
		return false;
	}

	/**
	 * The total of the column over the given rows, shown in the sum row.
	 */
	public Object getFooter(InstanceDocumentValueManager valueManager, List<Integer> rows) {
		// Reads the total key of this column (no row) through the value manager passed in. The
		// given rows are not used here.
		return valueManager.read().getDisplayValue(InstanceDocumentValueManager.createTableKey(columnElement.getParentTable(), columnElement));
	}

	public LNCellFormat getFooterCellFormat() {
		return LNCellFormatFactory.FORMAT_ROW_SUM_RIGHT.cloneFormat();
	}
}
