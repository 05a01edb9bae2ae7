package com.calnolio.common.dom.taxonomy.elements.table.columns;

import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

/**
 * Stands in for the columns of a collapsed column folder: it has no column element, shows nothing
 * and takes no input.
 */
public class TableCollapsedColumn extends TableValueColumn {

	/**
	 * Uses the constructor without a column element, so the element and the value manager are
	 * null. Every method that would read them is overridden here.
	 */
	public TableCollapsedColumn() {
		super(createFormat());
	}

	private static LNCellFormat createFormat() {
		// The cell editor is cleared on the format returned by cloneFormat, not on the factory
		// constant. Without an editor, the cells take no input.
		LNCellFormat format = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
		format.setCellEditor(null);
		return format;
	}

	@Override
	public LNTableCellType getCellType() {
		return LNTableCellType.STRING_CELL_TYPE;
	}

	@Override
	public Object getValue(Integer row) {
		return null;
	}

	@Override
	public void setValue(Integer row, TableColumnElement column, Object value) {
		// a collapsed column holds no values
	}

	@Override
	public boolean isCollapsedColumn() {
		return true;
	}

	@Override
	public Object getFooter(InstanceDocumentValueManager valueManager, List<Integer> rows) {
		return null;
	}

	@Override
	public LNCellFormat getFooterCellFormat() {
		return LNCellFormatFactory.FORMAT_ROW_SUM_CENTER.cloneFormat();
	}
}
