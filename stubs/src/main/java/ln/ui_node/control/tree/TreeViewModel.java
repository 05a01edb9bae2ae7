package ln.ui_node.control.tree;

/** Stands in for the framework type {@code ln.ui_node.control.tree.TreeViewModel}. */
public interface TreeViewModel<T> {
}
