package calnolio.service.excel;

/** Stands in for the framework type {@code calnolio.service.excel.ExcelVersion}. */
public class ExcelVersion {
}
