package ln.ui_visual.control.grid.listeditor;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.listeditor.ListEditor}. */
public class ListEditor<T> {
}
