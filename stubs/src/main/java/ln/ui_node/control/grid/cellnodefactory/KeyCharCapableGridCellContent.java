package ln.ui_node.control.grid.cellnodefactory;

/** Stands in for the framework type {@code ln.ui_node.control.grid.cellnodefactory.KeyCharCapableGridCellContent}: a cell content that handles characters typed on the cell. */
public interface KeyCharCapableGridCellContent<P> extends GridCellContent<P> {
	/** {@code true} when the character was handled. */
	boolean handleCharacter(char character);
}
