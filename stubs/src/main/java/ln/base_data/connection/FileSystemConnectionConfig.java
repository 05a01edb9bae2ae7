package ln.base_data.connection;

import java.util.List;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.uri.FileURI;

/**
 * Stands in for the framework type {@code ln.base_data.connection.FileSystemConnectionConfig}.
 * <p>
 * The configuration of a connection to a file or directory of the file system: its URI.
 */
public class FileSystemConnectionConfig extends AbstractConnectionConfig<FileSystemConnectionConfig> {
	private static final long serialVersionUID = 1L;

	public static final FileSystemConnectionConfig NIL = new FileSystemConnectionConfig(null);

	public static final DataType<FileSystemConnectionConfig> TYPE = new AbstractDataType<>(303,
			"FileSystemConnectionConfig", "Verbindung (Dateisystem)", ParameterCategory.CONNECTION,
			FileSystemConnectionConfig.class, () -> NIL, s -> new FileSystemConnectionConfig(decodeSettings(s)));

	private FileSystemConnectionConfig(List<String> settings) {
		super(settings);
	}

	/** @return the configuration for the file URI; NIL for NIL */
	public static FileSystemConnectionConfig valueOf(FileURI fileURI) {
		return fileURI.isNIL() ? NIL : new FileSystemConnectionConfig(List.of(fileURI.encode()));
	}

	public FileURI getFileURI() {
		return FileURI.TYPE.decode(setting(0));
	}

	@Override
	public DataType<FileSystemConnectionConfig> getDataType() {
		return TYPE;
	}

	@Override
	public String toString() {
		return isNIL() ? "" : setting(0);
	}
}
