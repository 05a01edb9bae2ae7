package ln.ui_visual.control.chooser.slider;

import ln.base_data.num.Float64;
import ln.base_data.text.Identifier;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;

/** Stands in for the framework type {@code ln.ui_visual.control.chooser.slider.AbstractSlider}: a slider that chooses a number. */
public abstract class AbstractSlider extends Visual {
	private final SyncProperty<Float64> chosenValue = new SyncProperty<>(Float64.valueOf(0));

	protected AbstractSlider(Identifier identifier) {
		super(identifier);
	}

	public SyncProperty<Float64> propChosenValue() {
		return chosenValue;
	}
}
