package ln.base_data.text;

import java.util.regex.Pattern;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.text.URIPathSegment}: one segment of a URI path (no "/"). */
public class URIPathSegment extends AbstractUnicode<URIPathSegment> {

	private static final long serialVersionUID = 1L;

	private static final Pattern VALID = Pattern.compile("[^/]+");

	public static final URIPathSegment NIL = new URIPathSegment(null);

	public static final DataType<URIPathSegment> TYPE = new AbstractDataType<>(209, "URIPathSegment", "Pfadsegment", ParameterCategory.STRING,
			URIPathSegment.class, () -> NIL, URIPathSegment::valueOf);

	protected URIPathSegment(String value) {
		super(value);
	}

	/**
	 * The value with the given text; {@code null} and the empty text give NIL.
	 *
	 * @throws InvalidDataException if the text is not a path segment
	 */
	public static URIPathSegment valueOf(CharSequence text) {
		String s = nilIfEmpty(text);
		if (s == null) {
			return NIL;
		}
		if (!VALID.matcher(s).matches()) {
			throw new InvalidDataException("Ungültiger Wert für Pfadsegment: '" + s + "'");
		}
		return new URIPathSegment(s);
	}

	@Override
	public DataType<URIPathSegment> getDataType() {
		return TYPE;
	}
}
