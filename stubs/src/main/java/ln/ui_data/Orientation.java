package ln.ui_data;

/** Stands in for the framework type {@code ln.ui_data.Orientation}: horizontal or vertical. */
public enum Orientation {
	HORIZONTAL, VERTICAL
}
