package ln.ui_node._impl;

/** Stands in for the framework type {@code ln.ui_node._impl.ActivatableUINode}. */
public class ActivatableUINode<T> {
}
