package calnolio.api.dashboard.source;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import ln.base_data.Data;
import ln.source.api.SMTPConnectionConfig;

/** Stands in for the framework type {@code calnolio.api.dashboard.source.SMTPConnectionConfigImpl}: the connection of a script, read from a field of the data provider. */
public class SMTPConnectionConfigImpl implements SMTPConnectionConfig {
	private final DataProvider dataProvider;
	private final DashboardDataKey key;

	public SMTPConnectionConfigImpl(DataProvider dataProvider, DashboardDataKey key) {
		this.dataProvider = dataProvider;
		this.key = key;
	}

	@Override
	public Data getConnectionData() {
		return dataProvider.getValue(key);
	}
}
