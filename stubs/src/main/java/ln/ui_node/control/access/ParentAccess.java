package ln.ui_node.control.access;

/** Stands in for the framework type {@code ln.ui_node.control.access.ParentAccess}: gives the parent of a tree item. */
@FunctionalInterface
public interface ParentAccess<T> {
	T get(T item);
}
