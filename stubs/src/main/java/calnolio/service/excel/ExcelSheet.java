package calnolio.service.excel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/** Stands in for the framework type {@code calnolio.service.excel.ExcelSheet}: a sheet of an Excel workbook (an Apache POI sheet). */
public class ExcelSheet {
	private final Sheet sheet;

	ExcelSheet(Sheet sheet) {
		this.sheet = sheet;
	}

	public String getName() {
		return sheet.getSheetName();
	}

	public ExcelRow getOrCreateRow(int rowIndex) {
		Row row = sheet.getRow(rowIndex);
		return new ExcelRow(row != null ? row : sheet.createRow(rowIndex));
	}

	public ExcelCell getOrCreateCell(int rowIndex, int column) {
		return getOrCreateRow(rowIndex).getOrCreateCell(column);
	}

	/** The index of the last row; -1 for an empty sheet. */
	public int getLastRowNum() {
		return sheet.getPhysicalNumberOfRows() == 0 ? -1 : sheet.getLastRowNum();
	}

	/** The number of rows up to the last one. */
	public int getRowCount() {
		return getLastRowNum() + 1;
	}

	/** Sets a column's width in pixels. */
	public void setColumnWidth(int column, int widthInPixels) {
		sheet.setColumnWidth(column, Math.min(255 * 256, widthInPixels * 256 / 7));
	}

	/** Keeps the first rows and columns in view when scrolling. */
	public void freeze(int rows, int columns) {
		sheet.createFreezePane(columns, rows);
	}

	/** Inserts empty rows at the index; {@code copyFormat} takes the format of the row above for them. */
	public void insertRows(int index, int count, boolean copyFormat) {
		if (count <= 0) {
			return;
		}
		int last = sheet.getLastRowNum();
		if (sheet.getPhysicalNumberOfRows() > 0 && index <= last) {
			sheet.shiftRows(index, last, count);
		}
		Row above = copyFormat && index > 0 ? sheet.getRow(index - 1) : null;
		for (int r = index; r < index + count; r++) {
			Row row = sheet.createRow(r);
			if (above != null) {
				row.setHeight(above.getHeight());
				if (above.getRowStyle() != null) {
					row.setRowStyle(above.getRowStyle());
				}
			}
		}
	}

	/** Inserts empty columns at the index in every row; {@code copyFormat} takes the width of the column to the left. */
	public void insertColumns(int index, int count, boolean copyFormat) {
		if (count <= 0) {
			return;
		}
		for (Row row : sheet) {
			int last = row.getLastCellNum();
			if (last > index) {
				row.shiftCellsRight(index, last - 1, count);
			}
		}
		if (copyFormat && index > 0) {
			int width = sheet.getColumnWidth(index - 1);
			for (int c = index; c < index + count; c++) {
				sheet.setColumnWidth(c, width);
			}
		}
	}

	Sheet getPOISheet() {
		return sheet;
	}
}
