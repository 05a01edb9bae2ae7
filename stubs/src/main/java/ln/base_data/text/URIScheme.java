package ln.base_data.text;

import java.util.regex.Pattern;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.text.URIScheme}: the scheme of a URI (RFC 3986: a letter, then letters, digits, "+", "-", "."). */
public class URIScheme extends AbstractUnicode<URIScheme> {

	private static final long serialVersionUID = 1L;

	private static final Pattern VALID = Pattern.compile("[A-Za-z][A-Za-z0-9+.-]*");

	public static final URIScheme NIL = new URIScheme(null);

	public static final DataType<URIScheme> TYPE = new AbstractDataType<>(207, "URIScheme", "URI-Schema", ParameterCategory.STRING,
			URIScheme.class, () -> NIL, URIScheme::valueOf);

	protected URIScheme(String value) {
		super(value);
	}

	/**
	 * The value with the given text; {@code null} and the empty text give NIL.
	 *
	 * @throws InvalidDataException if the text is not a URI scheme
	 */
	public static URIScheme valueOf(CharSequence text) {
		String s = nilIfEmpty(text);
		if (s == null) {
			return NIL;
		}
		if (!VALID.matcher(s).matches()) {
			throw new InvalidDataException("Ungültiger Wert für URI-Schema: '" + s + "'");
		}
		return new URIScheme(s);
	}

	@Override
	public DataType<URIScheme> getDataType() {
		return TYPE;
	}
}
