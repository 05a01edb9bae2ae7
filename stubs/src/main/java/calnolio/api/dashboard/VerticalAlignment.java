package calnolio.api.dashboard;

import ln.base_data.text.Text;

/** Stands in for the framework type {@code calnolio.api.dashboard.VerticalAlignment}: how a component is placed across the height of its cell. */
public enum VerticalAlignment {
	TOP, CENTER, BOTTOM, FILL;

	/** The alignment stored under its name; {@link #FILL} when nothing is stored. */
	public static VerticalAlignment readValue(Text text) {
		return text == null || text.isNIL() ? FILL : valueOf(text.stringValue());
	}
}
