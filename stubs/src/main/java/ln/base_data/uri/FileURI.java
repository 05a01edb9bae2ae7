package ln.base_data.uri;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.uri.FileURI}: a file, by its path. Its string form is the path. */
public final class FileURI extends URIData<FileURI> {

	private static final long serialVersionUID = 1L;

	public static final FileURI NIL = new FileURI(URIPath.NIL);

	public static final DataType<FileURI> TYPE = new AbstractDataType<>(604, "FileURI", "Datei", ParameterCategory.STRING,
			FileURI.class, () -> NIL, s -> valueOf(URIPath.valueOf(s)));

	private final URIPath path;

	private FileURI(URIPath path) {
		this.path = path;
	}

	/** The Datei with the path; NIL gives NIL. */
	public static FileURI valueOf(URIPath path) {
		return path == null || path.isNIL() ? NIL : new FileURI(path);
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
	public DataType<FileURI> getDataType() {
		return TYPE;
	}
}
