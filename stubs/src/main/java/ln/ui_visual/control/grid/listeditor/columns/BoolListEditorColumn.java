package ln.ui_visual.control.grid.listeditor.columns;

import java.util.function.Function;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/** Stands in for the framework type {@code ln.ui_visual.control.grid.listeditor.columns.BoolListEditorColumn}: a column of truth values, shown and edited as check boxes. */
public class BoolListEditorColumn<U> extends AbstractPropertyColumn<Bool, U> {
	public BoolListEditorColumn(UIName name, Function<U, ? extends NotNullProperty<?>> property) {
		super(name, UserDefinedDataType.valueOf(Bool.TYPE), property);
	}
}
