package com.calnolio.lisa.widgets.sheet;

import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.sheet.RowLabels}: a column of labels left
 * of the rows of a {@link Sheet}, one label cell per row.
 */
public class RowLabels {

	private final Sheet sheet;
	final List<LabelCell> cells = new ArrayList<>();
	final LNCellFormat[] format = new LNCellFormat[1];

	RowLabels(Sheet sheet) {
		this.sheet = sheet;
	}

	public LabelCell getLabelCell(int row) {
		return cells.get(row);
	}

	void addRow() {
		cells.add(new LabelCell(sheet, null, format));
	}

	public void setFormat(LNCellFormat format) {
		this.format[0] = format;
	}

	public LNCellFormat getFormat() {
		return format[0];
	}
}
