package calnolio.api.dashboard.configuration;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ComponentVisibility}: when a dashboard component is visible. */
public enum ComponentVisibility {
	AS_PARENT("Wie übergeordnetes Element"),
	REFERENCE("Wie Referenz"),
	NOT_AS_REFERENCE("Entgegen der Referenz");

	private final String displayName;

	ComponentVisibility(String displayName) {
		this.displayName = displayName;
	}

	/** The display name. */
	public UIText toData() {
		return UIText.DE(displayName);
	}

	/** The value as it is stored. */
	public Text toPersistent() {
		return Text.valueOf(name());
	}

	/** The stored value; {@link #AS_PARENT} when nothing is stored. */
	public static ComponentVisibility fromPersistent(Text text) {
		return text == null || text.isNIL() ? AS_PARENT : valueOf(text.stringValue());
	}
}
