package calnolio.api.dashboard.configuration;

import ln.base_data.i18n.UIName;
import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.DimensionDefinition}: a column of a table that can be chosen as a dimension, by name and display name. */
public class DimensionDefinition {
	private final Name columnName;
	private final UIName displayName;

	public DimensionDefinition(Name columnName, UIName displayName) {
		this.columnName = columnName;
		this.displayName = displayName;
	}

	public Name getColumnName() {
		return columnName;
	}

	public UIName getDisplayName() {
		return displayName;
	}

	@Override
	public String toString() {
		return String.valueOf(displayName);
	}
}
