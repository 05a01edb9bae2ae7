package ln.base_data.other;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code ln.base_data.other.FileBinary}: the bytes of a file with the file's name. */
public final class FileBinary extends Binary {

	private static final long serialVersionUID = 1L;

	public static final FileBinary NIL = new FileBinary(null, null);

	public static final DataType<FileBinary> TYPE = new AbstractDataType<>(6, "FileBinary", "Datei",
			ParameterCategory.OTHER, FileBinary.class, () -> NIL, FileBinary::decode);

	private final String fileName;

	private FileBinary(String fileName, byte[] bytes) {
		super(bytes);
		this.fileName = fileName;
	}

	/** The file's name and bytes (copied); {@code null} bytes give NIL. */
	public static FileBinary valueOf(String fileName, byte[] bytes) {
		return bytes == null ? NIL : new FileBinary(fileName == null ? "" : fileName, bytes.clone());
	}

	private static FileBinary decode(String s) {
		List<String> parts = DataUtils.splitEncoded(s);
		return valueOf(parts.get(0), Base64.getDecoder().decode(parts.get(1)));
	}

	public String getFileName() {
		return fileName == null ? "" : fileName;
	}

	@Override
	protected Object value() {
		Object bytes = super.value();
		return bytes == null ? null : Arrays.asList(fileName, bytes);
	}

	@Override
	public String encode() {
		return isNIL() ? "" : DataUtils.joinEncoded(Arrays.asList(fileName, super.encode()));
	}

	@Override
	public Text format(DataFormatContext context) {
		return isNIL() ? Text.NIL : Text.valueOf(fileName);
	}

	@Override
	public DataType<FileBinary> getDataType() {
		return TYPE;
	}
}
