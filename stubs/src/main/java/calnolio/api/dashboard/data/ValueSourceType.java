package calnolio.api.dashboard.data;

/** Stands in for the framework type {@code calnolio.api.dashboard.data.ValueSourceType}. */
public enum ValueSourceType {
	;
}
