package ln.base_data.modeling.table;

import ln.base_data.Data;

/** Stands in for the framework type {@code ln.base_data.modeling.table.Row}: a row of values, one per column. */
public interface Row {

	int getColumnCount();

	/** The value in the column (0-based). */
	Data getColumnData(int column);
}
