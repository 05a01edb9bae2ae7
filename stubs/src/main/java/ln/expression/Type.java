package ln.expression;

import ln.base_data.DataType;
import ln.base_data.DataUtils;

/** Stands in for the framework type {@code ln.expression.Type}: the type of expression values, after a data type. */
public final class Type {

	private final DataType<?> dataType;

	Type(DataType<?> dataType) {
		this.dataType = dataType;
	}

	public DataType<?> getDataType() {
		return dataType;
	}

	/** The name used in method signatures. */
	public String getName() {
		return DataUtils.encodeDataType(dataType);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Type && ((Type) obj).dataType.equals(dataType);
	}

	@Override
	public int hashCode() {
		return dataType.hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
