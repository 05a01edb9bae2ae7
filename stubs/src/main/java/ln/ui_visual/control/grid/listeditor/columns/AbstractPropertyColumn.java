package ln.ui_visual.control.grid.listeditor.columns;

import java.util.function.Function;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.UserDefinedDataType;
import ln.ui_node.control.grid.cellnodefactory.GridCellContent;
import ln.ui_node.control.grid.impl.UIComplexGrid;

/** A list editor column whose cells are properties found by a function (helper of the toolkit stand-ins); shown and edited as text. */
public abstract class AbstractPropertyColumn<T extends Data, U> implements ListEditorColumn<T, U> {
	private final UIName name;
	private final UserDefinedDataType<T> dataType;
	private final Function<U, ? extends NotNullProperty<?>> property;

	protected AbstractPropertyColumn(UIName name, UserDefinedDataType<T> dataType, Function<U, ? extends NotNullProperty<?>> property) {
		this.name = name;
		this.dataType = dataType;
		this.property = property;
	}

	@Override
	public UIName getColumnName() {
		return name;
	}

	@Override
	public UserDefinedDataType<T> getColumnDataType() {
		return dataType;
	}

	@Override
	@SuppressWarnings("unchecked")
	public NotNullProperty<T> propCellValue(U row) {
		return (NotNullProperty<T>) property.apply(row);
	}

	@Override
	public GridCellContent createCellViewer() {
		return null;
	}

	@Override
	public GridCellContent createCellEditor(UIComplexGrid grid) {
		return null;
	}
}
