package calnolio.service.excel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import ln.base_data.text.Text;

/** Stands in for the framework type {@code calnolio.service.excel.ExcelHandler}: reads, creates and writes Excel workbooks with Apache POI. */
public final class ExcelHandler {
	private static final ExcelHandler INSTANCE = new ExcelHandler();

	private ExcelHandler() {
	}

	public static ExcelHandler get() {
		return INSTANCE;
	}

	/** A new, empty workbook of the version. */
	public ExcelWorkbook createWorkbook(ExcelVersion version) {
		Workbook wb = version == ExcelVersion.EXCEL_2003 ? new HSSFWorkbook() : new XSSFWorkbook();
		return new ExcelWorkbook(wb, version);
	}

	/** The workbook of the file. */
	public ExcelWorkbook createWorkbook(URI file) throws ExcelException {
		File f = new File(file);
		try {
			Workbook wb = WorkbookFactory.create(f, null, true);
			return new ExcelWorkbook(wb, wb instanceof HSSFWorkbook ? ExcelVersion.EXCEL_2003 : ExcelVersion.EXCEL_2007);
		} catch (IOException | RuntimeException e) {
			throw new ExcelException(Text.valueOf("Die Excel-Datei '" + f + "' kann nicht gelesen werden: " + e.getMessage()), e);
		}
	}

	/** Writes the workbook to the file. */
	public void writeTo(ExcelWorkbook workbook, URI file) throws ExcelException, IOException {
		try (OutputStream out = new FileOutputStream(new File(file))) {
			workbook.getPOIWorkbook().write(out);
		} catch (RuntimeException e) {
			throw new ExcelException(Text.valueOf("Die Excel-Datei kann nicht geschrieben werden: " + e.getMessage()), e);
		}
	}
}
