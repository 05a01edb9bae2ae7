package com.calnolio.lisa.widgets.sheet;

import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.ColumnLabels}: a row of labels above
 * the columns of a {@link Sheet}, one label cell per column.
 */
public class ColumnLabels {

	private final Sheet sheet;
	final List<LabelCell> cells = new ArrayList<>();
	final LNCellFormat[] format = new LNCellFormat[1];

	ColumnLabels(Sheet sheet) {
		this.sheet = sheet;
	}

	public LabelCell getLabelCell(int column) {
		return cells.get(column);
	}

	void addColumn(Column column) {
		cells.add(new LabelCell(sheet, column, format));
	}

	/**
	 * @param format the format of the labels, as far as a label has none of its own
	 */
	public void setFormat(LNCellFormat format) {
		this.format[0] = format;
	}

	public LNCellFormat getFormat() {
		return format[0];
	}
}
