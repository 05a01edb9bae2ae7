package ln.ui_visual.control.chooser.slider;

import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.num.Float64;

/** Stands in for the framework type {@code ln.ui_visual.control.chooser.slider.SimpleDoubleSliderModel}: the range of a slider. */
public class SimpleDoubleSliderModel {
	private final SimpleObjectProperty<Float64> minValue;
	private final SimpleObjectProperty<Float64> maxValue;

	public SimpleDoubleSliderModel(double min, double max) {
		this.minValue = new SimpleObjectProperty<>(Float64.valueOf(min));
		this.maxValue = new SimpleObjectProperty<>(Float64.valueOf(max));
	}

	public ObjectProperty<Float64> propMinValue() {
		return minValue;
	}

	public ObjectProperty<Float64> propMaxValue() {
		return maxValue;
	}
}
