package ln.base_data;

import java.io.IOException;
import java.io.InputStream;

import ln.base_data.i18n.UIName;

/**
 * Stands in for the framework type {@code ln.base_data.DataType}: the type of a {@link Data} value. It gives the NIL
 * value, reads the encoded string form back ({@link #decode(String)}), converts other values to its own type, and
 * carries the numeric id under which it is stored, its category and its display name.
 *
 * @param <T> the value class
 */
public interface DataType<T extends Data> {

	/** The NIL value of this type. */
	T NIL();

	/** Reads a value from its encoded form ({@link Data#encode()}); the empty string gives NIL. */
	T decode(String encoded);

	/** Reads a value of this type that was written without its type (e.g. {@code UUID.streamTo}). */
	default T decode(InputStream in) throws IOException {
		return decode(DataUtils.readString(in));
	}

	/** The string form of a value of this type ({@link Data#encode()}); the empty string for {@code null}. */
	default String encode(T value) {
		return value == null ? "" : value.encode();
	}

	/** The symbol that stands for this type. */
	default ln.base_data.other.Symbol getSymbol() {
		return ln.base_data.other.Symbol.NIL;
	}

	/** Converts a value of any type to this type; NIL and {@code null} give NIL. */
	T convert(Data data);

	/** The static type under this one: the type itself for static types. */
	DataType<T> getBaseDataType();

	ParameterCategory getCategory();

	/** The id under which this type is written. */
	int getEncoderID();

	/** The id under which this type is read. */
	int getDecoderID();

	/** The display name of the type. */
	UIName getUIName();
}
