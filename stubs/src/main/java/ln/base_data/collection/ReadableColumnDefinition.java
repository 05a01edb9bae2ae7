package ln.base_data.collection;

import java.io.Serializable;
import java.util.Objects;

import ln.base_data.DataType;
import ln.base_data.modeling.table.ColumnDefinition;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.ID;
import ln.base_data.text.Name;

/**
 * Stands in for the framework type {@code ln.base_data.collection.ReadableColumnDefinition}: the immutable definition of
 * a column (type, id, name, primary key flag, hint).
 */
public final class ReadableColumnDefinition implements ColumnDefinition, Serializable {

	private static final long serialVersionUID = 1L;

	private final UserDefinedDataType<?> dataType;
	private final ID id;
	private final Name name;
	private final boolean primaryKey;
	private final Hint hint;

	private ReadableColumnDefinition(UserDefinedDataType<?> dataType, ID id, Name name, boolean primaryKey, Hint hint) {
		this.dataType = dataType;
		this.id = id;
		this.name = name;
		this.primaryKey = primaryKey;
		this.hint = hint;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ReadableColumnDefinition valueOf(DataType dataType, ID id, Name name, boolean primaryKey, Hint hint) {
		return new ReadableColumnDefinition(UserDefinedDataType.valueOf(dataType), id, name, primaryKey,
				hint == null ? Hint.NONE : hint);
	}

	/** The id (technical key) of the column. */
	public ID getID() {
		return id;
	}

	@Override
	public Name getName() {
		return name;
	}

	@Override
	public UserDefinedDataType getColumnDataType() {
		return dataType;
	}

	@Override
	public Hint getHint() {
		return hint;
	}

	@Override
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ReadableColumnDefinition)) {
			return false;
		}
		ReadableColumnDefinition o = (ReadableColumnDefinition) obj;
		return dataType.equals(o.dataType) && id.equals(o.id) && name.equals(o.name) && primaryKey == o.primaryKey
				&& hint == o.hint;
	}

	@Override
	public int hashCode() {
		return Objects.hash(dataType, id, name, primaryKey, hint);
	}
}
