package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ComponentUsability}. */
public enum ComponentUsability {
	AS_EDIT_MODE, AS_PARENT, NOT_AS_EDIT_MODE, NOT_AS_REFERENCE, REFERENCE, UNUSABLE;
}
