package calnolio.service.excel;

/** Stands in for the framework type {@code calnolio.service.excel.ExcelSheet}. */
public class ExcelSheet {
}
