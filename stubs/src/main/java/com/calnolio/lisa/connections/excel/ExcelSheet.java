package com.calnolio.lisa.connections.excel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.excel.ExcelSheet}.
 * <p>
 * A sheet of an {@link ExcelWorkbook}: its index, name, size and visibility.
 */
public class ExcelSheet {
	private final Workbook workbook;
	private final int index;
	private final Sheet sheet;

	ExcelSheet(Workbook workbook, int index) {
		this.workbook = workbook;
		this.index = index;
		this.sheet = workbook.getSheetAt(index);
	}

	/** @return the position of the sheet in the workbook, 0-based */
	public int getSheetIndex() {
		return index;
	}

	public String getName() {
		return sheet.getSheetName();
	}

	/** @return the number of rows up to the last row that has cells (0 for an empty sheet) */
	public int getRowCount() {
		return sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
	}

	/** @return the largest number of columns in a row (up to its last cell) */
	public int getMaxColumnCount() {
		int max = 0;
		for (Row row : sheet) {
			max = Math.max(max, Math.max(0, row.getLastCellNum()));
		}
		return max;
	}

	/** @return whether the sheet is hidden (or very hidden) */
	public boolean isHidden() {
		return workbook.isSheetHidden(index) || workbook.isSheetVeryHidden(index);
	}

	/** @return the POI sheet */
	public Sheet getSheet() {
		return sheet;
	}
}
