package calnolio.service.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;

/** Stands in for the framework type {@code calnolio.service.excel.ExcelCellFormat}: the format of one cell (each change gives the cell a style of its own, copied from its current one). */
public class ExcelCellFormat {
	private final Cell cell;

	ExcelCellFormat(Cell cell) {
		this.cell = cell;
	}

	/** Whether the cell is locked when its sheet is protected. */
	public void setLocked(boolean locked) {
		if (cell.getCellStyle().getLocked() == locked) {
			return;
		}
		CellStyle style = cell.getSheet().getWorkbook().createCellStyle();
		style.cloneStyleFrom(cell.getCellStyle());
		style.setLocked(locked);
		cell.setCellStyle(style);
	}

	public boolean isLocked() {
		return cell.getCellStyle().getLocked();
	}
}
