package ln.base_data.other;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code ln.base_data.other.DataTypeAsData}: a data type as a value. */
public final class DataTypeAsData extends Data<DataTypeAsData> {

	private static final long serialVersionUID = 1L;

	public static final DataTypeAsData NIL = new DataTypeAsData(null);

	public static final DataType<DataTypeAsData> TYPE = new AbstractDataType<>(9, "DataTypeAsData", "Datentyp",
			ParameterCategory.OTHER, DataTypeAsData.class, () -> NIL, s -> valueOf(DataUtils.decodeDataType(s)));

	private final DataType<?> dataType;

	private DataTypeAsData(DataType<?> dataType) {
		this.dataType = dataType;
	}

	/** The data type as a value; {@code null} gives NIL. */
	public static DataTypeAsData valueOf(DataType<?> dataType) {
		return dataType == null ? NIL : new DataTypeAsData(dataType);
	}

	public DataType<?> getDataTypeValue() {
		return dataType;
	}

	@Override
	protected Object value() {
		return dataType;
	}

	@Override
	public String encode() {
		return dataType == null ? "" : DataUtils.encodeDataType(dataType);
	}

	@Override
	public Text format(DataFormatContext context) {
		return dataType == null ? Text.NIL : dataType.getUIName().format(context);
	}

	@Override
	public DataType<DataTypeAsData> getDataType() {
		return TYPE;
	}
}
