package calnolio.api.dashboard;

import ln.base_data.text.Text;

/** Stands in for the framework type {@code calnolio.api.dashboard.HorizontalAlignment}: how a component is placed across the width of its cell. */
public enum HorizontalAlignment {
	LEFT, CENTER, RIGHT, FILL;

	/** The alignment stored under its name; {@link #FILL} when nothing is stored. */
	public static HorizontalAlignment readValue(Text text) {
		return text == null || text.isNIL() ? FILL : valueOf(text.stringValue());
	}
}
