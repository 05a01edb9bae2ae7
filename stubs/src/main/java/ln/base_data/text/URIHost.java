package ln.base_data.text;

import java.util.regex.Pattern;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.text.URIHost}: the host part of a URI (a name, an IPv4 address or a bracketed IPv6 address). */
public class URIHost extends AbstractUnicode<URIHost> {

	private static final long serialVersionUID = 1L;

	private static final Pattern VALID = Pattern.compile("[^\\s/?#@:]+|\\[[0-9A-Fa-f:.]+\\]");

	public static final URIHost NIL = new URIHost(null);

	public static final AbstractDataType<URIHost> TYPE = new AbstractDataType<>(208, "URIHost", "Host", ParameterCategory.STRING,
			URIHost.class, () -> NIL, URIHost::valueOf);

	protected URIHost(String value) {
		super(value);
	}

	/**
	 * The value with the given text; {@code null} and the empty text give NIL.
	 *
	 * @throws InvalidDataException if the text is not a host
	 */
	public static URIHost valueOf(CharSequence text) {
		String s = nilIfEmpty(text);
		if (s == null) {
			return NIL;
		}
		if (!VALID.matcher(s).matches()) {
			throw new InvalidDataException("Ungültiger Wert für Host: '" + s + "'");
		}
		return new URIHost(s);
	}

	@Override
	public DataType<URIHost> getDataType() {
		return TYPE;
	}
}
