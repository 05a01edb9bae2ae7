package ln.base_data.collection;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.modeling.table.TableDefinition;

/** Stands in for the framework type {@code ln.base_data.collection.ReadableTableDefinition}: immutable table columns. */
public final class ReadableTableDefinition implements TableDefinition, Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ReadableColumnDefinition> columns;

	private ReadableTableDefinition(List<ReadableColumnDefinition> columns) {
		this.columns = columns;
	}

	/** The definition of the columns, in order. */
	public static ReadableTableDefinition valueOf(ReadableColumnDefinition... columns) {
		return new ReadableTableDefinition(Collections.unmodifiableList(Arrays.asList(columns.clone())));
	}

	@Override
	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public ReadableColumnDefinition getColumnDefinition(int column) {
		return columns.get(column);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ReadableTableDefinition && columns.equals(((ReadableTableDefinition) obj).columns);
	}

	@Override
	public int hashCode() {
		return columns.hashCode();
	}
}
