package ln.base_data.other;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.other.Skin}: a look (style) chosen by its name; the name may carry
 * attributes ({@link ln.base_data.i18n.NameAndAttributes}).
 */
public final class Skin extends Data<Skin> {

	private static final long serialVersionUID = 1L;

	public static final Skin NIL = new Skin(null);

	public static final DataType<Skin> TYPE = new AbstractDataType<>(10, "Skin", "Skin", ParameterCategory.OTHER,
			Skin.class, () -> NIL, s -> valueOf((NameData<?>) DataUtils.decodeData(s)));

	private final NameData<?> name;

	private Skin(NameData<?> name) {
		this.name = name;
	}

	/** The skin of the name; {@code null} and NIL give NIL. */
	public static Skin valueOf(NameData<?> name) {
		return name == null || name.isNIL() ? NIL : new Skin(name);
	}

	/** The name of the skin; {@code null} for NIL. */
	public NameData<?> getNameData() {
		return name;
	}

	@Override
	protected Object value() {
		return name;
	}

	@Override
	public String encode() {
		return name == null ? "" : DataUtils.encodeData(name);
	}

	@Override
	public Text format(DataFormatContext context) {
		return name == null ? Text.NIL : name.format(context);
	}

	@Override
	public DataType<Skin> getDataType() {
		return TYPE;
	}
}
