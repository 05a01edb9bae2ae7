package calnolio.plaf.jre.service.excel;

import java.io.File;
import java.net.URI;

/** Stands in for the framework type {@code calnolio.plaf.jre.service.excel.JREExcelUtil}: Excel helpers of the Java runtime platform. */
public final class JREExcelUtil {
	private JREExcelUtil() {
	}

	/** The URI of the file, as the Excel handler takes it. */
	public static URI getFileURI(File file) {
		return file.getAbsoluteFile().toURI();
	}
}
