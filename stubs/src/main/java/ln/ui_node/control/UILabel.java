package ln.ui_node.control;

/** Stands in for the framework type {@code ln.ui_node.control.UILabel}. */
public class UILabel extends ln.ui_node.UINode {
}
