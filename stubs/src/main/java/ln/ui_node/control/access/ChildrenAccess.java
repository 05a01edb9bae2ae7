package ln.ui_node.control.access;

/** Stands in for the framework type {@code ln.ui_node.control.access.ChildrenAccess}: gives the children of a tree item. */
@FunctionalInterface
public interface ChildrenAccess<T> {
	com.calnolio.binding.collection.list.W_ObservableList<T> get(T item);
}
