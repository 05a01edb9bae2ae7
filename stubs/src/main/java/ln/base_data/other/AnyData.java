package ln.base_data.other;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.other.AnyData}: a value of any type, wrapped (so that a column or
 * property of type AnyData can hold it); written with its type.
 */
public final class AnyData extends Data<AnyData> {

	private static final long serialVersionUID = 1L;

	public static final AnyData NIL = new AnyData(null);

	public static final DataType<AnyData> TYPE = new AbstractDataType<>(8, "AnyData", "Beliebiger Wert",
			ParameterCategory.OTHER, AnyData.class, () -> NIL, s -> valueOf(DataUtils.decodeData(s)));

	private final Data data;

	private AnyData(Data data) {
		this.data = data;
	}

	/** The wrapped value; {@code null} gives NIL, an AnyData is not wrapped again. */
	public static AnyData valueOf(Data data) {
		if (data instanceof AnyData) {
			return (AnyData) data;
		}
		return data == null ? NIL : new AnyData(data);
	}

	/** The wrapped value; {@code null} for NIL. */
	public Data getData() {
		return data;
	}

	@Override
	protected Object value() {
		return data;
	}

	@Override
	public String encode() {
		return data == null ? "" : DataUtils.encodeData(data);
	}

	@Override
	public Text format(DataFormatContext context) {
		return data == null ? Text.NIL : data.format(context);
	}

	@Override
	public DataType<AnyData> getDataType() {
		return TYPE;
	}
}
