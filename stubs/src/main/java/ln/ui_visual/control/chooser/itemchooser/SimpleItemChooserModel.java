package ln.ui_visual.control.chooser.itemchooser;

/** Stands in for the framework type {@code ln.ui_visual.control.chooser.itemchooser.SimpleItemChooserModel}. */
public abstract class SimpleItemChooserModel<T> {
}
