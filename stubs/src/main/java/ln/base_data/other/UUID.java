package ln.base_data.other;

import java.io.IOException;
import java.io.OutputStream;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;

/**
 * Stands in for the framework type {@code ln.base_data.other.UUID}: a universally unique identifier as a value (the
 * key of nodes and elements). Its string form is the usual 36-character one; new ones come from
 * {@link DataUtils#createUUID()}.
 */
public final class UUID extends Data<UUID> implements Comparable<UUID> {

	private static final long serialVersionUID = 1L;

	public static final UUID NIL = new UUID(null);

	public static final DataType<UUID> TYPE = new AbstractDataType<>(2, "UUID", "UUID", ParameterCategory.OTHER,
			UUID.class, () -> NIL, UUID::valueOf);

	private final java.util.UUID value;

	private UUID(java.util.UUID value) {
		this.value = value;
	}

	/** The value of a Java UUID; {@code null} gives NIL. */
	public static UUID valueOf(java.util.UUID value) {
		return value == null ? NIL : new UUID(value);
	}

	/**
	 * Reads the 36-character form; {@code null} and the empty string give NIL.
	 *
	 * @throws InvalidDataException if the string is no UUID
	 */
	public static UUID valueOf(String value) {
		if (value == null || value.isEmpty()) {
			return NIL;
		}
		try {
			return new UUID(java.util.UUID.fromString(value.trim()));
		} catch (IllegalArgumentException e) {
			throw new InvalidDataException("Ungültige UUID: '" + value + "'", e);
		}
	}

	/** A new random UUID. */
	public static UUID createRandom() {
		return valueOf(java.util.UUID.randomUUID());
	}

	/**
	 * Reads the 36-character form ({@link #encode()}); the same as {@link #valueOf(String)}.
	 *
	 * @throws InvalidDataException if the string is no UUID
	 */
	public static UUID fromString(String value) {
		return valueOf(value);
	}

	/** The Java UUID; {@code null} for NIL. */
	public java.util.UUID toJavaUUID() {
		return value;
	}

	/** The 36-character form, the empty string for NIL. */
	public String stringValue() {
		return encode();
	}

	/** Writes this UUID without its type; {@code UUID.TYPE.decode(InputStream)} reads it. */
	public void streamTo(OutputStream out) throws IOException {
		DataUtils.writeString(out, encode());
	}

	@Override
	protected Object value() {
		return value;
	}

	@Override
	public int compareTo(UUID other) {
		if (value == null || other.value == null) {
			return Boolean.compare(value != null, other.value != null);
		}
		return value.compareTo(other.value);
	}

	@Override
	public DataType<UUID> getDataType() {
		return TYPE;
	}
}
