package ln.ui_visual.control.chooser.slider;

/** Stands in for the framework type {@code ln.ui_visual.control.chooser.slider.NumericSlider}. */
public class NumericSlider {
}
