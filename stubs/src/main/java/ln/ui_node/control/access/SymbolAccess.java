package ln.ui_node.control.access;

/** Stands in for the framework type {@code ln.ui_node.control.access.SymbolAccess}: gives the symbol a tree item shows. */
@FunctionalInterface
public interface SymbolAccess<T> {
	ln.base_binding.notnull.ObservableNotNull<ln.base_data.other.Symbol> get(T item);
}
