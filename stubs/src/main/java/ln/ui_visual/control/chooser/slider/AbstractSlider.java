package ln.ui_visual.control.chooser.slider;

/** Stands in for the framework type {@code ln.ui_visual.control.chooser.slider.AbstractSlider}. */
public class AbstractSlider {
}
