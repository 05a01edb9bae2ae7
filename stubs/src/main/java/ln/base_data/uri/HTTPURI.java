package ln.base_data.uri;

import java.net.URISyntaxException;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.uri.HTTPURI}: an http or https URI (a web link). */
public final class HTTPURI extends URI {

	private static final long serialVersionUID = 1L;

	public static final HTTPURI NIL = new HTTPURI(null);

	public static final DataType<HTTPURI> TYPE = new AbstractDataType<>(603, "HTTPURI", "Web-Adresse",
			ParameterCategory.STRING, HTTPURI.class, () -> NIL, HTTPURI::valueOf);

	private HTTPURI(java.net.URI uri) {
		super(uri);
	}

	/**
	 * Reads the web address; {@code null} and the empty text give NIL.
	 *
	 * @throws InvalidDataException if it is no http or https URI
	 */
	public static HTTPURI valueOf(String uri) {
		if (uri == null || uri.isEmpty()) {
			return NIL;
		}
		java.net.URI u = parse(uri);
		if (!"http".equalsIgnoreCase(u.getScheme()) && !"https".equalsIgnoreCase(u.getScheme())) {
			throw new InvalidDataException("Keine Web-Adresse (http/https): '" + uri + "'");
		}
		return new HTTPURI(u);
	}

	/** The address with every part percent-encoded where needed (spaces, umlauts ...). */
	public String urlEncoded() {
		if (uri == null) {
			return "";
		}
		try {
			return new java.net.URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), uri.getQuery(),
					uri.getFragment()).toASCIIString();
		} catch (URISyntaxException e) {
			return uri.toASCIIString();
		}
	}

	@Override
	public DataType<HTTPURI> getDataType() {
		return TYPE;
	}
}
