package calnolio.api.dashboard.source;

import java.util.function.Function;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import ln.base_data.Data;
import ln.source.api.ExcelConnectionConfig;

/** Stands in for the framework type {@code calnolio.api.dashboard.source.ExcelConnectionConfigImpl}: the connection of a script, read from a field of the data provider. */
public class ExcelConnectionConfigImpl implements ExcelConnectionConfig {
	private final DataProvider dataProvider;
	private final DashboardDataKey key;
	private final Function<String, String> pathMapper;

	public ExcelConnectionConfigImpl(DataProvider dataProvider, DashboardDataKey key, Function<String, String> pathMapper) {
		this.dataProvider = dataProvider;
		this.key = key;
		this.pathMapper = pathMapper;
	}

	@Override
	public Data getConnectionData() {
		return dataProvider.getValue(key);
	}

	/** The file path of the Excel file, mapped as the script's environment wants it. */
	public String getFilePath() {
		Data data = getConnectionData();
		return pathMapper.apply(data == null || data.isNIL() ? "" : data.toString());
	}
}
