package ln.base_data.other;

import java.util.Locale;
import java.util.regex.Pattern;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;
import ln.base_data.text.AbstractUnicode;

/** Stands in for the framework type {@code ln.base_data.other.CountryCode}: a country code after ISO 3166 (two letters, stored in upper case). */
public class CountryCode extends AbstractUnicode<CountryCode> {

	private static final long serialVersionUID = 1L;

	private static final Pattern VALID = Pattern.compile("[A-Za-z]{2}");

	public static final CountryCode NIL = new CountryCode(null);

	public static final DataType<CountryCode> TYPE = new AbstractDataType<>(213, "CountryCode", "Ländercode", ParameterCategory.STRING,
			CountryCode.class, () -> NIL, CountryCode::valueOf);

	private CountryCode(String value) {
		super(value);
	}

	/**
	 * The code; {@code null} and the empty text give NIL.
	 *
	 * @throws InvalidDataException if the text is not such a code
	 */
	public static CountryCode valueOf(CharSequence code) {
		String s = nilIfEmpty(code);
		if (s == null) {
			return NIL;
		}
		if (!VALID.matcher(s).matches()) {
			throw new InvalidDataException("Ungültiger Ländercode: '" + s + "'");
		}
		return new CountryCode(s.toUpperCase(Locale.ROOT));
	}

	@Override
	public DataType<CountryCode> getDataType() {
		return TYPE;
	}
}
