package ln.base_data.uri;

import java.net.URISyntaxException;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;
import ln.base_data.text.Text;
import ln.base_data.text.URIScheme;

/**
 * Stands in for the framework type {@code ln.base_data.uri.URI}: a URI (RFC 3986), e.g. {@code https://host:8080/a/b?q#f};
 * parsed and put together by {@link java.net.URI}.
 */
public class URI extends URIData<URI> {

	private static final long serialVersionUID = 1L;

	public static final URI NIL = new URI(null);

	public static final DataType<URI> TYPE = new AbstractDataType<>(602, "URI", "URI", ParameterCategory.STRING, URI.class,
			() -> NIL, URI::valueOf);

	protected final java.net.URI uri;

	protected URI(java.net.URI uri) {
		this.uri = uri;
	}

	/**
	 * Reads the URI; {@code null} and the empty text give NIL.
	 *
	 * @throws InvalidDataException if it is no valid URI
	 */
	public static URI valueOf(String uri) {
		if (uri == null || uri.isEmpty()) {
			return NIL;
		}
		return new URI(parse(uri));
	}

	/** The URI of the parts; NIL parts are left out. */
	public static URI valueOf(URIScheme scheme, Text authority, URIPath path, Text query, Text fragment) {
		try {
			String p = path.stringValue();
			if (!authority.isNIL() && !p.isEmpty() && !p.startsWith("/")) {
				p = "/" + p;
			}
			return new URI(new java.net.URI(scheme.isNIL() ? null : scheme.stringValue(),
					authority.isNIL() ? null : authority.stringValue(), p, query.isNIL() ? null : query.stringValue(),
					fragment.isNIL() ? null : fragment.stringValue()));
		} catch (URISyntaxException e) {
			throw new InvalidDataException("Ungültige URI: " + e.getMessage(), e);
		}
	}

	static java.net.URI parse(String uri) {
		try {
			return new java.net.URI(uri.trim());
		} catch (URISyntaxException e) {
			throw new InvalidDataException("Ungültige URI: '" + uri + "'", e);
		}
	}

	/** The Java URI; {@code null} for NIL. */
	public java.net.URI toJavaURI() {
		return uri;
	}

	public URIScheme getScheme() {
		return uri == null ? URIScheme.NIL : URIScheme.valueOf(uri.getScheme());
	}

	/** The authority ({@code user@host:port}); NIL if there is none (also for NIL). */
	public Text getAuthority() {
		return uri == null ? Text.NIL : Text.valueOf(uri.getAuthority());
	}

	public URIPath getPath() {
		return uri == null ? URIPath.NIL : URIPath.valueOf(uri.getPath());
	}

	public Text getQuery() {
		return uri == null ? Text.NIL : Text.valueOf(uri.getQuery());
	}

	public Text getFragment() {
		return uri == null ? Text.NIL : Text.valueOf(uri.getFragment());
	}

	@Override
	protected Object value() {
		return uri;
	}

	@Override
	public DataType<? extends URI> getDataType() {
		return TYPE;
	}
}
