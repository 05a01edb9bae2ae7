package ln.ui_node.control.selection;

/** Stands in for the framework type {@code ln.ui_node.control.selection.TreePath}. */
public class TreePath {
}
