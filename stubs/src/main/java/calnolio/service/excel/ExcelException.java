package calnolio.service.excel;

/** Stands in for the framework type {@code calnolio.service.excel.ExcelException}. */
public class ExcelException extends java.lang.RuntimeException {
}
