package ln.ui_node.control.grid.cellnodefactory;

import ln.base_data.other.Bool;
import ln.ui_node.UINode;

/** Stands in for the framework type {@code ln.ui_node.control.grid.cellnodefactory.GridCellContent}: the content of a grid cell: a UI node bound to the cell's value while the cell is shown. */
public interface GridCellContent<P> {
	UINode doGetCellContentNode();

	void bindContent(P property);

	/** Releases the cell's value; {@code committed} says whether an edit was committed. */
	void unbindContent(P property, Bool committed);
}
