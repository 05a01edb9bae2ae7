package ln.base_data.other;

import java.util.Locale;
import java.util.regex.Pattern;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;
import ln.base_data.text.AbstractUnicode;

/** Stands in for the framework type {@code ln.base_data.other.LanguageCode}: a language code after ISO 639 (two or three letters, stored in lower case). */
public class LanguageCode extends AbstractUnicode<LanguageCode> {

	private static final long serialVersionUID = 1L;

	private static final Pattern VALID = Pattern.compile("[A-Za-z]{2,3}");

	public static final LanguageCode NIL = new LanguageCode(null);

	public static final DataType<LanguageCode> TYPE = new AbstractDataType<>(212, "LanguageCode", "Sprachcode", ParameterCategory.STRING,
			LanguageCode.class, () -> NIL, LanguageCode::valueOf);

	private LanguageCode(String value) {
		super(value);
	}

	/**
	 * The code; {@code null} and the empty text give NIL.
	 *
	 * @throws InvalidDataException if the text is not such a code
	 */
	public static LanguageCode valueOf(CharSequence code) {
		String s = nilIfEmpty(code);
		if (s == null) {
			return NIL;
		}
		if (!VALID.matcher(s).matches()) {
			throw new InvalidDataException("Ungültiger Sprachcode: '" + s + "'");
		}
		return new LanguageCode(s.toLowerCase(Locale.ROOT));
	}

	@Override
	public DataType<LanguageCode> getDataType() {
		return TYPE;
	}
}
