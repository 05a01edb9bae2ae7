package calnolio.api.dashboard.fidataaccess;

import java.util.Objects;

import calnolio.api.dashboard.data.DashboardDataKey;

import ln.base_binding.AbstractObservableValue;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;

/**
 * Stand-in helper (no framework counterpart known): the value under a key of a {@link DataProvider} as a not-null
 * property, see {@link DataProvider#getProperty(DashboardDataKey)}. It reads and writes the provider and tells its
 * listeners when the provider reports a change of the value.
 */
final class DataProviderProperty extends AbstractObservableValue<Data> implements NotNullProperty<Data> {
	private final DataProvider provider;
	private final DashboardDataKey key;
	private Data last;

	DataProviderProperty(DataProvider provider, DashboardDataKey key) {
		this.provider = provider;
		this.key = key;
		this.last = provider.getValue(key);
		provider.addDataProviderListener(key, new DataProvider.DataProviderListener() {
			@Override
			public void valuesChanged(Object source, Object value) {
				changed();
			}
		});
	}

	private void changed() {
		Data old = last;
		Data now = provider.getValue(key);
		last = now;
		if (!Objects.equals(old, now)) {
			fireInvalidated();
			fireChanged(old, now);
		}
	}

	/** The provider's value; {@code null} while the provider has none under the key. */
	@Override
	public Data get() {
		return provider.getValue(key);
	}

	@Override
	public void set(Data value) {
		provider.setValue(key, Objects.requireNonNull(value));
		changed();
	}
}
