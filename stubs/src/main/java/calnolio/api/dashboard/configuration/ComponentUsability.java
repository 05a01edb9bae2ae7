package calnolio.api.dashboard.configuration;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ComponentUsability}: when a dashboard component is usable. */
public enum ComponentUsability {
	AS_PARENT("Wie übergeordnetes Element"),
	AS_EDIT_MODE("Im Bearbeitungsmodus"),
	NOT_AS_EDIT_MODE("Außerhalb des Bearbeitungsmodus"),
	REFERENCE("Wie Referenz"),
	NOT_AS_REFERENCE("Entgegen der Referenz"),
	UNUSABLE("Nicht bedienbar");

	private final String displayName;

	ComponentUsability(String displayName) {
		this.displayName = displayName;
	}

	public UIText getName() {
		return UIText.DE(displayName);
	}

	/** The value as it is stored. */
	public Text toPersistent() {
		return Text.valueOf(name());
	}

	/** The stored value; {@link #AS_PARENT} when nothing is stored. */
	public static ComponentUsability fromPersistent(Text text) {
		return text == null || text.isNIL() ? AS_PARENT : valueOf(text.stringValue());
	}
}
