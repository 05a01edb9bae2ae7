package ln.base_data.modeling.table;

/**
 * Stands in for the framework type {@code ln.base_data.modeling.table.Table}: rows with a table definition.
 *
 * @param <R> the row class
 */
public interface Table<R extends Row> extends Iterable<R> {

	TableDefinition getTableDefinition();

	@Override
	RowIterator<R> iterator();
}
