package calnolio.service.excel;

/** Stands in for the framework type {@code calnolio.service.excel.ExcelVersion}: the Excel file formats: the binary one of Excel 97-2003 and the XML one of Excel 2007 and later. */
public enum ExcelVersion {
	EXCEL_2003("xls"), EXCEL_2007("xlsx");

	private final String fileExtension;

	ExcelVersion(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	/** The file name extension, without the dot. */
	public String getFileExtension() {
		return fileExtension;
	}
}
