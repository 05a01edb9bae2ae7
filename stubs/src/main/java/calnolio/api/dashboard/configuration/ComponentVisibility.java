package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ComponentVisibility}. */
public enum ComponentVisibility {
	AS_PARENT, NOT_AS_REFERENCE, REFERENCE;
}
