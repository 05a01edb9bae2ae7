package ln.base_data.modeling.table;

/** Stands in for the framework type {@code ln.base_data.modeling.table.TableDefinition}: the columns of a table. */
public interface TableDefinition {

	int getColumnCount();

	/** The definition of the column (0-based). */
	ColumnDefinition getColumnDefinition(int column);
}
