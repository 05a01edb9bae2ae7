package ln.ui_data;

/** Stands in for the framework type {@code ln.ui_data.HorizontalAlignment}: how a component sits across the width of its cell. */
public enum HorizontalAlignment {
	LEFT, CENTER, RIGHT
}
