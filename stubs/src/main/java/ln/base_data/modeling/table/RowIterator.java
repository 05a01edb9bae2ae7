package ln.base_data.modeling.table;

import java.util.Iterator;

/**
 * Stands in for the framework type {@code ln.base_data.modeling.table.RowIterator}: iterates over the rows of a table.
 *
 * @param <R> the row class
 */
public interface RowIterator<R extends Row> extends Iterator<R> {

	/** The next row (declared here so that a raw RowIterator gives a {@link Row}). */
	@Override
	R next();
}
