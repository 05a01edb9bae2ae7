package ln.base_data.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.calnolio.base.collection.list.IList;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.ParameterCategory;
import ln.base_data.modeling.table.Row;

/** Stands in for the framework type {@code ln.base_data.collection.ReadableRow}: an immutable row of values. */
public final class ReadableRow extends Data<ReadableRow> implements Row {

	private static final long serialVersionUID = 1L;

	public static final ReadableRow NIL = new ReadableRow(null);

	public static final DataType<ReadableRow> TYPE = new AbstractDataType<>(404, "ReadableRow", "Zeile",
			ParameterCategory.OTHER, ReadableRow.class, () -> NIL, ReadableRow::decode);

	private final List<Data> values;

	private ReadableRow(List<Data> values) {
		this.values = values;
	}

	/** The row of the values, in column order. */
	public static ReadableRow valueOf(IList<?> values) {
		List<Data> copy = new ArrayList<>();
		for (Object value : values) {
			copy.add((Data) value);
		}
		return new ReadableRow(Collections.unmodifiableList(copy));
	}

	private static ReadableRow decode(String s) {
		List<Data> values = new ArrayList<>();
		for (String part : DataUtils.splitEncoded(s.substring(1))) {
			values.add(DataUtils.decodeData(part));
		}
		return new ReadableRow(Collections.unmodifiableList(values));
	}

	@Override
	public int getColumnCount() {
		return values == null ? 0 : values.size();
	}

	@Override
	public Data getColumnData(int column) {
		return values.get(column);
	}

	@Override
	protected Object value() {
		return values;
	}

	@Override
	public String encode() {
		if (values == null) {
			return "";
		}
		List<String> parts = new ArrayList<>();
		for (Data value : values) {
			parts.add(DataUtils.encodeData(value));
		}
		return "[" + DataUtils.joinEncoded(parts);
	}

	@Override
	public DataType<ReadableRow> getDataType() {
		return TYPE;
	}
}
