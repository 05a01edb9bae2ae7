package calnolio.service.excel;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;

/** Stands in for the framework type {@code calnolio.service.excel.ExcelWorkbook}: an Excel workbook (an Apache POI workbook). */
public class ExcelWorkbook {
	private final Workbook workbook;
	private final ExcelVersion version;

	ExcelWorkbook(Workbook workbook, ExcelVersion version) {
		this.workbook = workbook;
		this.version = version;
	}

	public ExcelVersion getVersion() {
		return version;
	}

	public int getSheetCount() {
		return workbook.getNumberOfSheets();
	}

	public ExcelSheet getSheet(int index) {
		return new ExcelSheet(workbook.getSheetAt(index));
	}

	/** Adds a sheet with the name (made valid for Excel and unique) after the others. */
	public ExcelSheet appendSheet(String name) {
		String safe = WorkbookUtil.createSafeSheetName(name == null || name.isBlank() ? "Tabelle" : name);
		String unique = safe;
		for (int i = 2; workbook.getSheet(unique) != null; i++) {
			String suffix = " (" + i + ")";
			unique = safe.substring(0, Math.min(safe.length(), 31 - suffix.length())) + suffix;
		}
		return new ExcelSheet(workbook.createSheet(unique));
	}

	Workbook getPOIWorkbook() {
		return workbook;
	}
}
