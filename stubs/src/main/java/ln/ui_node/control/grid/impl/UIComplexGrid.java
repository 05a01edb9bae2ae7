package ln.ui_node.control.grid.impl;

/** Stands in for the framework type {@code ln.ui_node.control.grid.impl.UIComplexGrid}. */
public class UIComplexGrid {
}
