package ln.ui_visual.control.grid.listeditor.columns;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.listeditor.columns.AbstractNodeChooserListEditorColumn}. */
public abstract class AbstractNodeChooserListEditorColumn<T,U,V> {
}
