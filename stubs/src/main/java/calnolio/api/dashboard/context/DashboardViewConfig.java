package calnolio.api.dashboard.context;

import java.util.HashMap;
import java.util.Map;

/** Stands in for the framework type {@code calnolio.api.dashboard.context.DashboardViewConfig}: the view settings of a dashboard (column widths, divider locations ...) by key. */
public class DashboardViewConfig {
	private final Map<String, Object> properties = new HashMap<>();

	public Object get(String key) {
		return properties.get(key);
	}

	public void set(String key, Object value) {
		properties.put(key, value);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
}
