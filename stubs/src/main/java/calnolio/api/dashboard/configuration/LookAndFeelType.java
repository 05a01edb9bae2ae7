package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.LookAndFeelType}: the look an element is shown in, chosen from its element type's enum. */
public interface LookAndFeelType {
	/** The enum constant's name. */
	String name();
}
