package ln.base_data.other;

import java.nio.ByteBuffer;
import java.util.Base64;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code ln.base_data.other.Binary}: bytes (a file's content); written in Base64. */
public class Binary extends Data<Binary> {

	private static final long serialVersionUID = 1L;

	public static final Binary NIL = new Binary(null);

	public static final DataType<Binary> TYPE = new AbstractDataType<>(5, "Binary", "Binärdaten", ParameterCategory.OTHER,
			Binary.class, () -> NIL, Binary::decode);

	private final byte[] bytes;

	protected Binary(byte[] bytes) {
		this.bytes = bytes;
	}

	/** The bytes (copied); {@code null} gives NIL. */
	public static Binary valueOf(byte[] bytes) {
		return bytes == null ? NIL : new Binary(bytes.clone());
	}

	private static Binary decode(String base64) {
		try {
			return new Binary(Base64.getDecoder().decode(base64));
		} catch (IllegalArgumentException e) {
			throw new InvalidDataException("Ungültige Binärdaten", e);
		}
	}

	/** A copy of the bytes; an empty array for NIL. */
	public byte[] getBytes() {
		return bytes == null ? new byte[0] : bytes.clone();
	}

	@Override
	protected Object value() {
		return bytes == null ? null : ByteBuffer.wrap(bytes);
	}

	@Override
	public String encode() {
		return bytes == null ? "" : Base64.getEncoder().encodeToString(bytes);
	}

	/** The size in bytes. */
	@Override
	public Text format(DataFormatContext context) {
		return bytes == null ? Text.NIL : Text.valueOf(bytes.length + " Bytes");
	}

	@Override
	public DataType<? extends Binary> getDataType() {
		return TYPE;
	}
}
