package calnolio.service.excel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/** Stands in for the framework type {@code calnolio.service.excel.ExcelRow}: a row of an Excel sheet (an Apache POI row); iterating gives its cells up to the last one. */
public class ExcelRow implements Iterable<ExcelCell> {
	private final Row row;

	ExcelRow(Row row) {
		this.row = row;
	}

	public ExcelCell getOrCreateCell(int column) {
		Cell cell = row.getCell(column);
		return new ExcelCell(cell != null ? cell : row.createCell(column));
	}

	/** The number of columns up to the last cell of the row. */
	public int getColumnCount() {
		return Math.max(0, row.getLastCellNum());
	}

	/** Shifts the cells from the column on by the count to the right. */
	public void insertCells(int column, int count) {
		int last = row.getLastCellNum();
		if (last > column) {
			row.shiftCellsRight(column, last - 1, count);
		}
	}

	@Override
	public Iterator<ExcelCell> iterator() {
		List<ExcelCell> cells = new ArrayList<>();
		for (int c = 0; c < getColumnCount(); c++) {
			cells.add(getOrCreateCell(c));
		}
		return cells.iterator();
	}
}
