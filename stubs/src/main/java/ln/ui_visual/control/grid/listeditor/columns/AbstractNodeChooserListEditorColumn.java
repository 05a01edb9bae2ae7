package ln.ui_visual.control.grid.listeditor.columns;

import java.util.function.Function;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.i18n.UIName;
import ln.base_data.other.UserDefinedDataType;
import ln.ui_node.control.grid.cellnodefactory.GridCellContent;
import ln.ui_node.control.grid.impl.UIComplexGrid;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.listeditor.columns.AbstractNodeChooserListEditorColumn}: a column whose cells choose a node (of type V) of a tree; subclasses give the cell property. */
public abstract class AbstractNodeChooserListEditorColumn<T extends ln.base_data.Data, U, V> implements ListEditorColumn<T, U> {
	private final UIName name;
	private final UserDefinedDataType<T> dataType;
	private final Function<U, ? extends GridCellContent> viewer;
	private final Function<UIComplexGrid, ? extends GridCellContent> editor;

	protected AbstractNodeChooserListEditorColumn(UIName name, UserDefinedDataType<T> dataType,
			Function<U, ? extends GridCellContent> viewer, Function<UIComplexGrid, ? extends GridCellContent> editor) {
		this.name = name;
		this.dataType = dataType;
		this.viewer = viewer;
		this.editor = editor;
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
	public abstract NotNullProperty<T> propCellValue(U row);

	@Override
	public GridCellContent createCellViewer() {
		return viewer == null ? null : viewer.apply(null);
	}

	@Override
	public GridCellContent createCellEditor(UIComplexGrid grid) {
		return editor == null ? null : editor.apply(grid);
	}
}
