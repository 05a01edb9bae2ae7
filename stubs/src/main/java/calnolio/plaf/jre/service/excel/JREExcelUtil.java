package calnolio.plaf.jre.service.excel;

/** Stands in for the framework type {@code calnolio.plaf.jre.service.excel.JREExcelUtil}. */
public class JREExcelUtil {
}
