package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextConfiguration}: the configuration of a text element. */
public interface TextConfiguration extends SwingDashboardElementConfiguration<TextConfiguration.TextLookAndFeelType> {
	TextTypeConfiguration getTextConfiguration();

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextConfiguration.TextLookAndFeelType}: the look of a text. */
	enum TextLookAndFeelType implements LookAndFeelType {
		STANDARD, HEADLINE, MULTI_LINE_TEXT_BLACK
	}
}
