package ln.base_data;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Objects;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.Data}: the common base of all value types. A value is immutable,
 * knows its {@link DataType}, may be NIL (no value), has a string form for storage ({@link #encode()}) and one for
 * display ({@link #format(DataFormatContext)}), and compares equal to values of the same class with the same content.
 *
 * @param <T> the value class itself
 */
public abstract class Data<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Data() {
	}

	/** The plain Java value this data holds, {@code null} for NIL; the base of equality, hash and the string forms. */
	protected abstract Object value();

	/** The data type of this value. */
	public abstract DataType<?> getDataType();

	/** Whether this is the NIL value of its type (no value). */
	public boolean isNIL() {
		return value() == null;
	}

	/** The string form that {@link DataType#decode(String)} reads back; the empty string for NIL. */
	public String encode() {
		return isNIL() ? "" : String.valueOf(value());
	}

	/** The display form of this value in the given format context; {@link Text#NIL} for NIL. */
	public Text format(DataFormatContext context) {
		return isNIL() ? Text.NIL : Text.valueOf(encode());
	}

	/** This value with its type, as one string ({@link DataUtils#encodeData(Data)}). */
	public String encodeObject() {
		return DataUtils.encodeData(this);
	}

	/** Writes this value with its type to the stream; {@link DataUtils#readData(java.io.InputStream)} reads it. */
	public void streamObject(OutputStream out) throws IOException {
		DataUtils.writeData(out, this);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return obj != null && obj.getClass() == getClass() && Objects.equals(value(), ((Data<?>) obj).value());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value()) * 31 + getClass().getName().hashCode();
	}

	@Override
	public String toString() {
		return encode();
	}
}
