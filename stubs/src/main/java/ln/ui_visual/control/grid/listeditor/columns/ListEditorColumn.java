package ln.ui_visual.control.grid.listeditor.columns;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.i18n.UIName;
import ln.base_data.other.UserDefinedDataType;
import ln.ui_node.control.grid.cellnodefactory.GridCellContent;
import ln.ui_node.control.grid.impl.UIComplexGrid;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.listeditor.columns.ListEditorColumn}: a column of a list editor: its name, the data type and property of its cell in each row, and how its cells are shown and edited. */
public interface ListEditorColumn<T extends ln.base_data.Data, U> {
	UIName getColumnName();

	UserDefinedDataType<T> getColumnDataType();

	/** The value of the column's cell in the row. */
	NotNullProperty<T> propCellValue(U row);

	/** How a cell is shown; {@code null}: as text. */
	GridCellContent createCellViewer();

	/** How a cell is edited; {@code null}: as text of the column's data type. */
	GridCellContent createCellEditor(UIComplexGrid grid);
}
