package calnolio.service.excel;

/** Stands in for the framework type {@code calnolio.service.excel.ExcelWorkbook}. */
public class ExcelWorkbook {
}
