package ln.ui_visual.control.chooser.slider;

import javax.swing.JComponent;
import javax.swing.JSlider;

import ln.base_data.num.Float64;
import ln.base_data.text.Identifier;
import ln.ui_data.Orientation;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.control.chooser.slider.NumericSlider}: a Swing slider over the range of its model, in hundredths of the range. */
public class NumericSlider extends AbstractSlider {
	private static final int STEPS = 1000;
	private final SimpleDoubleSliderModel model;
	private final Orientation orientation;
	private boolean updating;

	public NumericSlider(Identifier identifier, SimpleDoubleSliderModel model, Orientation orientation) {
		super(identifier);
		this.model = model;
		this.orientation = orientation;
	}

	public SimpleDoubleSliderModel getModel() {
		return model;
	}

	@Override
	protected JComponent createComponent() {
		JSlider slider = new JSlider(orientation == Orientation.VERTICAL ? JSlider.VERTICAL : JSlider.HORIZONTAL, 0, STEPS, 0);
		Runnable show = () -> {
			updating = true;
			slider.setValue(toPosition(propChosenValue().get()));
			updating = false;
		};
		show.run();
		slider.addChangeListener(e -> {
			if (!updating) {
				propChosenValue().set(Float64.valueOf(toValue(slider.getValue())));
			}
		});
		propChosenValue().addChangeListener((o, a, b) -> VisualUtil.onEDT(show));
		model.propMinValue().addChangeListener((o, a, b) -> VisualUtil.onEDT(show));
		model.propMaxValue().addChangeListener((o, a, b) -> VisualUtil.onEDT(show));
		return slider;
	}

	private double min() {
		return model.propMinValue().get().doubleValue();
	}

	private double max() {
		return model.propMaxValue().get().doubleValue();
	}

	private int toPosition(Float64 value) {
		if (value == null || value.isNIL() || max() <= min()) {
			return 0;
		}
		double v = Math.max(min(), Math.min(max(), value.doubleValue()));
		return (int) Math.round((v - min()) / (max() - min()) * STEPS);
	}

	private double toValue(int position) {
		return min() + (max() - min()) * position / STEPS;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_SLIDER;
	}
}
