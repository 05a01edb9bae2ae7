package ln.ui_data;

/** Stands in for the framework type {@code ln.ui_data.VerticalAlignment}: how a component sits across the height of its cell. */
public enum VerticalAlignment {
	TOP, CENTER, BOTTOM
}
