package ln.ui_node.control.tree;

/** Stands in for the framework type {@code ln.ui_node.control.tree.TreeViewModel}: marks a model that a tree view shows. */
public interface TreeViewModel<T> {
}
