package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.FieldConfiguration}. */
public interface FieldConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.FieldConfiguration.FieldLookAndFeelType}. */
	public enum FieldLookAndFeelType {
		ATTRIBUTES, CHECKBOX, IMAGE, LIST, NAME, RADIO_BUTTON_HORIZONTAL, RADIO_BUTTON_VERTICAL, SELECTION_FIELD, STANDARD;
	}
}
