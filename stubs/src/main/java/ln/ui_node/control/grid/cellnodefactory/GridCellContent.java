package ln.ui_node.control.grid.cellnodefactory;

/** Stands in for the framework type {@code ln.ui_node.control.grid.cellnodefactory.GridCellContent}. */
public interface GridCellContent<T> {
}
