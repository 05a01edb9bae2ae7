package ln.ui_visual.control.grid.listeditor.columns;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.listeditor.columns.ListEditorColumn}. */
public interface ListEditorColumn<T,U> {
}
