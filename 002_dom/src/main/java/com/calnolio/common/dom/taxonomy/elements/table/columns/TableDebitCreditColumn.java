/*
 * Reads and writes the debit/credit side of table cells through the value manager, keyed by table,
 * column and row; the footer reads the side stored under the column's total key, which has no row.
 */
package com.calnolio.common.dom.taxonomy.elements.table.columns;

import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

/**
 * The debit/credit column next to an amount column with debit/credit look and feel: it shows and
 * enters the side ("S"/"H") of the amount of each row.
 */
public class TableDebitCreditColumn extends TableValueColumn {

	public TableDebitCreditColumn(TableColumnElement columnElement, LNCellFormat cellFormat, InstanceDocumentValueManager valueManager) {
		super(columnElement, cellFormat, valueManager);
	}

	@Override
	public LNTableCellType getCellType() {
		return LNTableCellType.STRING_CELL_TYPE;
	}

	@Override
	public Object getValue(Integer row) {
		return getValueManager().read().getDebitCredit(createKey(row));
	}

	@Override
	public void setValue(Integer row, TableColumnElement column, Object value) {
		// The key is built from the column argument rather than this column's element; the value
		// is cast to String, so any other non-null type throws ClassCastException.
		getValueManager().write().setDebitCredit(InstanceDocumentValueManager.createTableKey(column.getParentTable(), column, row), (String) value);
	}

	@Override
	public boolean isDCColumn() {
		return true;
	}

	@Override
	public Object getFooter(InstanceDocumentValueManager valueManager, List<Integer> rows) {
		// The rows argument is ignored: the side of the total row comes from the given value
		// manager, not the one this column holds.
		return valueManager.read().getDebitCredit(InstanceDocumentValueManager.createTableKey(getColumnElement().getParentTable(), getColumnElement()));
	}

	@Override
	public LNCellFormat getFooterCellFormat() {
		return LNCellFormatFactory.FORMAT_ROW_SUM_CENTER.cloneFormat();
	}
}
