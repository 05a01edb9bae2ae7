package ln.ui_node.control.access;

/** Stands in for the framework type {@code ln.ui_node.control.access.DataAccess}: gives the text a tree item shows. */
@FunctionalInterface
public interface DataAccess<T> {
	ln.base_binding.notnull.ObservableNotNull<? extends ln.base_data.Data> get(T item);
}
