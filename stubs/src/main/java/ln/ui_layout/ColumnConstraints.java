package ln.ui_layout;

/** Stands in for the framework type {@code ln.ui_layout.ColumnConstraints}. */
public class ColumnConstraints {
}
