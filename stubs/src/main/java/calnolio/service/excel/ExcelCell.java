package calnolio.service.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;

import ln.base_data.Data;
import ln.base_data.num.NumericData;

/** Stands in for the framework type {@code calnolio.service.excel.ExcelCell}: a cell of an Excel sheet (an Apache POI cell). */
public class ExcelCell {
	private static final DataFormatter FORMATTER = new DataFormatter();
	private final Cell cell;

	ExcelCell(Cell cell) {
		this.cell = cell;
	}

	public int getColumnIndex() {
		return cell.getColumnIndex();
	}

	/** The cell's value as it is shown (formulas evaluated by their cached result); the empty string for an empty cell. */
	public String getStringValue() {
		return FORMATTER.formatCellValue(cell);
	}

	/** Sets the value: numbers as numbers, everything else as its text; NIL empties the cell. */
	public void setValue(Data value, boolean bold) {
		if (value == null || value.isNIL()) {
			cell.setBlank();
		} else if (value instanceof NumericData<?> n) {
			cell.setCellValue(n.doubleValue());
		} else {
			cell.setCellValue(value.toString());
		}
		if (bold) {
			setBold();
		}
	}

	private void setBold() {
		org.apache.poi.ss.usermodel.Workbook wb = cell.getSheet().getWorkbook();
		org.apache.poi.ss.usermodel.Font font = wb.createFont();
		font.setBold(true);
		org.apache.poi.ss.usermodel.CellStyle style = wb.createCellStyle();
		style.cloneStyleFrom(cell.getCellStyle());
		style.setFont(font);
		cell.setCellStyle(style);
	}

	/** Sets a text value; {@code null} or an empty text empties the cell. */
	public void setValue(String value, boolean bold) {
		if (value == null || value.isEmpty()) {
			cell.setBlank();
		} else {
			cell.setCellValue(value);
		}
		if (bold) {
			setBold();
		}
	}

	/** The format of the cell, to change it. */
	public ExcelCellFormat getFormat() {
		return new ExcelCellFormat(cell);
	}

	public boolean isEmpty() {
		return cell.getCellType() == CellType.BLANK;
	}

	Cell getPOICell() {
		return cell;
	}
}
