package calnolio.api.dashboard.configuration;

import calnolio.api.dashboard.data.DashboardDataKey;

import ln.base_data.i18n.UIText;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.TextTypeConfiguration}: which text an element shows: none, its name, an individual text or a referenced field. */
public interface TextTypeConfiguration {
	TextType getSelectedTextType();

	UIText getIndividualText();

	DashboardDataKey getTextReferenceKey();
}
