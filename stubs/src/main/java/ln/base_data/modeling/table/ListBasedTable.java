package ln.base_data.modeling.table;

import java.util.Iterator;
import java.util.List;

/**
 * Stands in for the framework type {@code ln.base_data.modeling.table.ListBasedTable}: a table that holds its rows in a
 * list.
 *
 * @param <R> the row class
 */
public interface ListBasedTable<R extends Row> extends Table<R> {

	/** The rows, in order. */
	List<R> getRowList();

	@Override
	default RowIterator<R> iterator() {
		Iterator<R> it = getRowList().iterator();
		return new RowIterator<R>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public R next() {
				return it.next();
			}
		};
	}
}
