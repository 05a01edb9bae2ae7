package ln.base_data.uri;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.uri.DirectoryURI}: a directory, by its path. Its string form is the path. */
public final class DirectoryURI extends URIData<DirectoryURI> {

	private static final long serialVersionUID = 1L;

	public static final DirectoryURI NIL = new DirectoryURI(URIPath.NIL);

	public static final DataType<DirectoryURI> TYPE = new AbstractDataType<>(605, "DirectoryURI", "Verzeichnis", ParameterCategory.STRING,
			DirectoryURI.class, () -> NIL, s -> valueOf(URIPath.valueOf(s)));

	private final URIPath path;

	private DirectoryURI(URIPath path) {
		this.path = path;
	}

	/** The Verzeichnis with the path; NIL gives NIL. */
	public static DirectoryURI valueOf(URIPath path) {
		return path == null || path.isNIL() ? NIL : new DirectoryURI(path);
	}

	public URIPath getPath() {
		return path;
	}

	/** The file system's file of the path. */
	public java.io.File toFile() {
		return new java.io.File(path.stringValue());
	}

	@Override
	protected Object value() {
		return path.isNIL() ? null : path;
	}

	@Override
	public String encode() {
		return path.stringValue();
	}

	@Override
	public DataType<DirectoryURI> getDataType() {
		return TYPE;
	}
}
