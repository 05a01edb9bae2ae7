package ln.base_data.other;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.i18n.UIName;

/**
 * Stands in for the framework type {@code ln.base_data.other.UserDefinedDataType}: a static data type (its base)
 * restricted by a {@link DataConstraint}. It is a data type and also a value (it can be stored as a property). Values
 * pass {@link #accept(Data)}: they are converted to the base type and made to fit the constraint. NIL has no base; it
 * behaves like {@link Unknown}.
 *
 * @param <T> the value class of the base type
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class UserDefinedDataType<T extends Data> extends Data<UserDefinedDataType> implements DataType<T> {

	private static final long serialVersionUID = 1L;

	/** The start of the written form ({@link DataUtils#encodeDataType(DataType)}). */
	public static final String ENCODING_PREFIX = "UDT(";

	public static final UserDefinedDataType NIL = new UserDefinedDataType<>(null, DataConstraint.unrestricted());

	public static final DataType<UserDefinedDataType> TYPE = new AbstractDataType<>(4, "UserDefinedDataType",
			"Benutzerdefinierter Datentyp", ParameterCategory.OTHER, UserDefinedDataType.class, () -> NIL,
			UserDefinedDataType::decodeType);

	private final DataType<T> base;
	private final DataConstraint<T> constraint;

	private UserDefinedDataType(DataType<T> base, DataConstraint<T> constraint) {
		this.base = base;
		this.constraint = constraint;
	}

	/** The base type without restriction. */
	public static <T extends Data> UserDefinedDataType<T> valueOf(DataType<T> base) {
		return valueOf(base, DataConstraint.unrestricted());
	}

	/** The base type restricted by the constraint ({@code null} for none). */
	public static <T extends Data> UserDefinedDataType<T> valueOf(DataType<T> base, DataConstraint constraint) {
		if (base == null) {
			return NIL;
		}
		DataConstraint<T> c = constraint == null ? DataConstraint.unrestricted() : constraint;
		if (base instanceof UserDefinedDataType) {
			UserDefinedDataType<T> udt = (UserDefinedDataType<T>) base;
			if (udt.isNIL()) {
				return NIL;
			}
			if (constraint == null || c.equals(DataConstraint.unrestricted())) {
				return udt;
			}
			return new UserDefinedDataType<>(udt.base, c);
		}
		return new UserDefinedDataType<>(base, c);
	}

	private DataType<T> base() {
		return base != null ? base : (DataType) Unknown.TYPE;
	}

	/** The static type under this one ({@link Unknown#TYPE} for NIL). */
	@Override
	public DataType<T> getBaseDataType() {
		return base();
	}

	/** The restriction (an unrestricted constraint if there is none). */
	public DataConstraint getConstraints() {
		return constraint;
	}

	/**
	 * The value converted to the base type and made to fit the constraint.
	 *
	 * @throws InvalidDataException if it can't be converted or made to fit
	 */
	public T accept(Data value) {
		return constraint.accept(base().convert(value));
	}

	@Override
	public T NIL() {
		return base().NIL();
	}

	@Override
	public T decode(String encoded) {
		return constraint.accept(base().decode(encoded));
	}

	@Override
	public T decode(InputStream in) throws IOException {
		return constraint.accept(base().decode(in));
	}

	@Override
	public T convert(Data data) {
		return accept(data);
	}

	@Override
	public ParameterCategory getCategory() {
		return base().getCategory();
	}

	@Override
	public int getEncoderID() {
		return base().getEncoderID();
	}

	@Override
	public int getDecoderID() {
		return base().getDecoderID();
	}

	@Override
	public ln.base_data.other.Symbol getSymbol() {
		return base().getSymbol();
	}

	@Override
	public UIName getUIName() {
		return base().getUIName();
	}

	@Override
	protected Object value() {
		return base == null ? null : Arrays.asList(base, constraint);
	}

	/** {@code UDT(<base type><constraint>)}, each part length-prefixed. */
	@Override
	public String encode() {
		if (base == null) {
			return "";
		}
		return ENCODING_PREFIX + DataUtils.joinEncoded(
				Arrays.asList(DataUtils.encodeDataType(base), DataConstraint.encode(constraint))) + ")";
	}

	private static UserDefinedDataType decodeType(String s) {
		if (!s.startsWith(ENCODING_PREFIX) || !s.endsWith(")")) {
			throw new InvalidDataException("Ungültiger Datentyp: '" + s + "'");
		}
		List<String> parts = DataUtils.splitEncoded(s.substring(ENCODING_PREFIX.length(), s.length() - 1));
		return valueOf(DataUtils.decodeDataType(parts.get(0)), DataConstraint.decode(parts.get(1)));
	}

	@Override
	public String toString() {
		return encode();
	}

	@Override
	public DataType<UserDefinedDataType> getDataType() {
		return TYPE;
	}
}
