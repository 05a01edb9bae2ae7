package ln.ui_node.control.grid.cellnodefactory;

/** Stands in for the framework type {@code ln.ui_node.control.grid.cellnodefactory.KeyCharCapableGridCellContent}. */
public interface KeyCharCapableGridCellContent<T> {
}
