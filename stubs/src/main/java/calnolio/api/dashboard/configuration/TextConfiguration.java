package calnolio.api.dashboard.configuration;

import ln.base_data.i18n.UIText;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextConfiguration}: the configuration of a text element. */
public interface TextConfiguration extends SwingDashboardElementConfiguration<TextConfiguration.TextLookAndFeelType> {
	TextTypeConfiguration getTextConfiguration();

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextConfiguration.TextLookAndFeelType}: the look of a text. */
	enum TextLookAndFeelType implements LookAndFeelType {
		STANDARD("Standard"), HEADLINE("Überschrift"), MULTI_LINE_TEXT_BLACK("Mehrzeiliger Text (schwarz)");

		private final String displayName;

		TextLookAndFeelType(String displayName) {
			this.displayName = displayName;
		}

		/** The name shown to the user. */
		public UIText getName() {
			return UIText.DE(displayName);
		}
	}
}
