package ln.base_data.connection;

import java.util.List;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.connection.ExcelConnectionConfig}.
 * <p>
 * The configuration of a connection to an Excel workbook: the path of the file.
 */
public class ExcelConnectionConfig extends AbstractConnectionConfig<ExcelConnectionConfig> {
	private static final long serialVersionUID = 1L;

	public static final ExcelConnectionConfig NIL = new ExcelConnectionConfig(null);

	public static final DataType<ExcelConnectionConfig> TYPE = new AbstractDataType<>(308, "ExcelConnectionConfig",
			"Verbindung (Excel)", ParameterCategory.CONNECTION, ExcelConnectionConfig.class, () -> NIL,
			s -> new ExcelConnectionConfig(decodeSettings(s)));

	private ExcelConnectionConfig(List<String> settings) {
		super(settings);
	}

	/** @return the configuration of the workbook file; NIL for NIL */
	public static ExcelConnectionConfig valueOf(Text filePath) {
		return filePath.isNIL() ? NIL : new ExcelConnectionConfig(List.of(filePath.stringValue()));
	}

	/** @return the path of the workbook file */
	public Text getFilePath() {
		return Text.valueOf(setting(0));
	}

	@Override
	public DataType<ExcelConnectionConfig> getDataType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : setting(0);
	}
}
