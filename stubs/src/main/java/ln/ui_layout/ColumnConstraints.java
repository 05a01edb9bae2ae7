package ln.ui_layout;

import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.num.Float64;
import ln.base_data.other.Bool;
import ln.ui_data.HorizontalAlignment;

/** Stands in for the framework type {@code ln.ui_layout.ColumnConstraints}: how a column of a grid pane is sized and how its cells are aligned. */
public class ColumnConstraints {
	private final SimpleObjectProperty<Bool> fillWidth = new SimpleObjectProperty<>(Bool.NIL);
	private final SimpleObjectProperty<Bool> hGrow = new SimpleObjectProperty<>(Bool.NIL);
	private final SimpleObjectProperty<HorizontalAlignment> hAlign = new SimpleObjectProperty<>(null);
	private final SimpleObjectProperty<Float64> minWidth = new SimpleObjectProperty<>(Float64.NIL);
	private final SimpleObjectProperty<Float64> prefWidth = new SimpleObjectProperty<>(Float64.NIL);
	private final SimpleObjectProperty<Float64> maxWidth = new SimpleObjectProperty<>(Float64.NIL);
	private final SimpleObjectProperty<Float64> percentWidth = new SimpleObjectProperty<>(Float64.NIL);

	public ObjectProperty<Bool> propFillWidth() {
		return fillWidth;
	}

	public ObjectProperty<Bool> propHGrow() {
		return hGrow;
	}

	public ObjectProperty<HorizontalAlignment> propHAlign() {
		return hAlign;
	}

	public ObjectProperty<Float64> propMinWidth() {
		return minWidth;
	}

	public ObjectProperty<Float64> propPrefWidth() {
		return prefWidth;
	}

	public ObjectProperty<Float64> propMaxWidth() {
		return maxWidth;
	}

	public ObjectProperty<Float64> propPercentWidth() {
		return percentWidth;
	}
}
