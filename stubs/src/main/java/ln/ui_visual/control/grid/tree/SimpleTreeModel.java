package ln.ui_visual.control.grid.tree;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.tree.SimpleTreeModel}. */
public abstract class SimpleTreeModel<T> {
}
