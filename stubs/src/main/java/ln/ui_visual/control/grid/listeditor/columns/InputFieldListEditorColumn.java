package ln.ui_visual.control.grid.listeditor.columns;

import java.util.function.Function;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.UserDefinedDataType;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.listeditor.columns.InputFieldListEditorColumn}: a column whose cells are edited as text of the data type of the column. */
public class InputFieldListEditorColumn<U> extends AbstractPropertyColumn<Data, U> {
	@SuppressWarnings("unchecked")
	public InputFieldListEditorColumn(UIName name, UserDefinedDataType dataType, Function<U, ? extends NotNullProperty<?>> property) {
		super(name, dataType, property);
	}
}
