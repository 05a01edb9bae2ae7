package ln.base_data.other;

import java.util.Locale;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.NaturalOrderedData;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.other.Bool}: a truth value, or NIL. It is written as
 * {@code true}/{@code false} and shown as "Ja"/"Nein"; false sorts before true.
 */
public final class Bool extends NaturalOrderedData<Bool> {

	private static final long serialVersionUID = 1L;

	public static final Bool TRUE = new Bool(Boolean.TRUE);
	public static final Bool FALSE = new Bool(Boolean.FALSE);
	public static final Bool NIL = new Bool(null);

	public static final DataType<Bool> TYPE = new AbstractDataType<>(1, "Bool", "Wahrheitswert", ParameterCategory.OTHER,
			Bool.class, () -> NIL, Bool::parse);

	private final Boolean value;

	private Bool(Boolean value) {
		this.value = value;
	}

	public static Bool valueOf(boolean value) {
		return value ? TRUE : FALSE;
	}

	/** The truth value; {@code null} gives NIL. */
	public static Bool valueOf(Boolean value) {
		return value == null ? NIL : valueOf(value.booleanValue());
	}

	private static Bool parse(String s) {
		switch (s.trim().toLowerCase(Locale.ROOT)) {
		case "true":
		case "ja":
		case "1":
			return TRUE;
		case "false":
		case "nein":
		case "0":
			return FALSE;
		default:
			throw new InvalidDataException("Ungültiger Wahrheitswert: '" + s + "'");
		}
	}

	/** The truth value; false for NIL. */
	public boolean booleanValue() {
		return Boolean.TRUE.equals(value);
	}

	public boolean isTrue() {
		return Boolean.TRUE.equals(value);
	}

	public boolean isFalse() {
		return Boolean.FALSE.equals(value);
	}

	/** Both true; NIL if either is NIL. */
	public Bool and(Bool other) {
		if (isNIL() || other == null || other.isNIL()) {
			return NIL;
		}
		return valueOf(booleanValue() && other.booleanValue());
	}

	@Override
	protected Object value() {
		return value;
	}

	@Override
	protected int compareValue(Bool other) {
		return Boolean.compare(value, other.value);
	}

	@Override
	public Text format(DataFormatContext context) {
		if (isNIL()) {
			return Text.NIL;
		}
		boolean german = context == null || "de".equals(context.getLocale().getLanguage());
		return Text.valueOf(german ? (value ? "Ja" : "Nein") : (value ? "Yes" : "No"));
	}

	@Override
	public DataType<Bool> getDataType() {
		return TYPE;
	}

	private Object readResolve() {
		return valueOf(value);
	}
}
