package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextConfiguration}. */
public interface TextConfiguration {

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextConfiguration.TextLookAndFeelType}. */
	public enum TextLookAndFeelType {
		HEADLINE, MULTI_LINE_TEXT_BLACK;
	}
}
