package ln.ui_node.control.grid.impl;

import javax.swing.JTable;

import ln.ui_node.UINode;

/** Stands in for the framework type {@code ln.ui_node.control.grid.impl.UIComplexGrid}: the grid (a Swing table) of a list editor, in which cell editors are shown. */
public class UIComplexGrid extends UINode {
	public UIComplexGrid(JTable table) {
		super(table);
	}

	public JTable getTable() {
		return (JTable) asJComponent();
	}
}
