package ln.base_data.i18n;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.i18n.AnyName}: a name of any kind (a {@link Name}, a
 * multilingual {@link UIName}, or a {@link NameAndAttributes}); {@link #getInternalType()} tells which.
 */
public final class AnyName extends Data<AnyName> {

	private static final long serialVersionUID = 1L;

	public static final AnyName NIL = new AnyName(null);

	public static final DataType<AnyName> TYPE = new AbstractDataType<>(224, "AnyName", "Name (beliebig)",
			ParameterCategory.STRING, AnyName.class, () -> NIL, s -> valueOf((NameData<?>) DataUtils.decodeData(s)));

	private final NameData<?> name;

	private AnyName(NameData<?> name) {
		this.name = name;
	}

	/** The name; {@code null} and NIL give NIL. */
	public static AnyName valueOf(NameData<?> name) {
		return name == null || name.isNIL() ? NIL : new AnyName(name);
	}

	/** The kind of the name held. */
	public InternalType getInternalType() {
		if (name instanceof NameAndAttributes) {
			return InternalType.NAME_AND_ATTRIBUTES;
		}
		return name instanceof UIUnicodeData ? InternalType.UI_NAME : InternalType.NAME;
	}

	/** The name held; {@code null} for NIL. */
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
	public DataType<AnyName> getDataType() {
		return TYPE;
	}

	/** Stands in for the framework type {@code ln.base_data.i18n.AnyName.InternalType}: the kinds of names. */
	public enum InternalType {
		NAME, UI_NAME, NAME_AND_ATTRIBUTES;
	}
}
