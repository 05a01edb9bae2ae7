package ln.base_data.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.modeling.table.RowIterator;
import ln.base_data.modeling.table.Table;

/**
 * Stands in for the framework type {@code ln.base_data.collection.ReadableTable}: an immutable table (definition and
 * rows), itself a value. Only its rows are written; the definition is not stored.
 */
public final class ReadableTable extends Data<ReadableTable> implements Table<ReadableRow> {

	private static final long serialVersionUID = 1L;

	public static final ReadableTable NIL = new ReadableTable(ReadableTableDefinition.valueOf(), null);

	public static final DataType<ReadableTable> TYPE = new AbstractDataType<>(405, "ReadableTable", "Tabelle",
			ParameterCategory.OTHER, ReadableTable.class, () -> NIL, ReadableTable::decode);

	private final ReadableTableDefinition definition;
	private final List<ReadableRow> rows;

	private ReadableTable(ReadableTableDefinition definition, List<ReadableRow> rows) {
		this.definition = definition;
		this.rows = rows;
	}

	/** The table of the definition and rows. */
	public static ReadableTable valueOf(ReadableTableDefinition definition, ReadableRow... rows) {
		return new ReadableTable(definition, Collections.unmodifiableList(Arrays.asList(rows.clone())));
	}

	@SuppressWarnings("unchecked")
	private static ReadableTable decode(String s) {
		List<ReadableRow> rows = new ArrayList<>();
		ReadableDataList<ReadableRow> list = (ReadableDataList<ReadableRow>) (Object) ReadableDataList.TYPE.decode(s);
		list.forEach(rows::add);
		return new ReadableTable(ReadableTableDefinition.valueOf(), Collections.unmodifiableList(rows));
	}

	@Override
	public ReadableTableDefinition getTableDefinition() {
		return definition;
	}

	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}

	public ReadableRow getRow(int index) {
		return rows.get(index);
	}

	@Override
	public RowIterator<ReadableRow> iterator() {
		Iterator<ReadableRow> it = rows == null ? Collections.emptyIterator() : rows.iterator();
		return new RowIterator<ReadableRow>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public ReadableRow next() {
				return it.next();
			}
		};
	}

	@Override
	protected Object value() {
		return rows;
	}

	@Override
	public String encode() {
		return rows == null ? "" : ReadableDataList.valueOf(rows).encode();
	}

	@Override
	public DataType<ReadableTable> getDataType() {
		return TYPE;
	}
}
