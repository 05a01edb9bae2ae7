package ln.base_data.modeling.table;

import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

/** Stands in for the framework type {@code ln.base_data.modeling.table.ColumnDefinition}: the definition of a column. */
public interface ColumnDefinition {

	Name getName();

	/** The data type of the column's values. */
	UserDefinedDataType getColumnDataType();

	/** What the column means for the display of its rows. */
	Hint getHint();

	boolean isPrimaryKey();

	/** Stands in for the framework type {@code ln.base_data.modeling.table.ColumnDefinition.Hint}: a column's role. */
	enum Hint {
		/** An ordinary column. */
		NONE,
		/** The column holds the display name of the row. */
		DISPLAY_NAME,
		/** The column holds the tree level of the row. */
		LEVEL,
		/** The column holds the symbol of the row. */
		SYMBOL
	}
}
