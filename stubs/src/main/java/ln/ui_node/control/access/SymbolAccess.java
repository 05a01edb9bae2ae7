package ln.ui_node.control.access;

/** Stands in for the framework type {@code ln.ui_node.control.access.SymbolAccess}. */
public class SymbolAccess<T> {
}
