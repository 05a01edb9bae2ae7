package ln.ui_layout;

import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.num.Float64;
import ln.base_data.other.Bool;
import ln.ui_data.VerticalAlignment;

/** Stands in for the framework type {@code ln.ui_layout.RowConstraints}: how a row of a grid pane is sized and how its cells are aligned. */
public class RowConstraints {
	private final SimpleObjectProperty<Bool> vGrow = new SimpleObjectProperty<>(Bool.NIL);
	private final SimpleObjectProperty<VerticalAlignment> vAlign = new SimpleObjectProperty<>(null);
	private final SimpleObjectProperty<Float64> minHeight = new SimpleObjectProperty<>(Float64.NIL);
	private final SimpleObjectProperty<Float64> prefHeight = new SimpleObjectProperty<>(Float64.NIL);
	private final SimpleObjectProperty<Float64> maxHeight = new SimpleObjectProperty<>(Float64.NIL);
	private final SimpleObjectProperty<Float64> percentHeight = new SimpleObjectProperty<>(Float64.NIL);

	public ObjectProperty<Bool> propVGrow() {
		return vGrow;
	}

	public ObjectProperty<VerticalAlignment> propVAlign() {
		return vAlign;
	}

	public ObjectProperty<Float64> propMinHeight() {
		return minHeight;
	}

	public ObjectProperty<Float64> propPrefHeight() {
		return prefHeight;
	}

	public ObjectProperty<Float64> propMaxHeight() {
		return maxHeight;
	}

	public ObjectProperty<Float64> propPercentHeight() {
		return percentHeight;
	}
}
