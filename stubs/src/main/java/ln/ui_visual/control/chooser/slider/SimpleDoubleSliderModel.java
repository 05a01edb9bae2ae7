package ln.ui_visual.control.chooser.slider;

/** Stands in for the framework type {@code ln.ui_visual.control.chooser.slider.SimpleDoubleSliderModel}. */
public class SimpleDoubleSliderModel {
}
