package ln.base_data;

import java.io.Serializable;
import java.sql.Types;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import ln.base_data.constraints.DataConstraint;
import ln.base_data.constraints.TextLengthDataConstraint;
import ln.base_data.constraints.VarCharDataConstraint;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.UnicodeData;

/**
 * Stands in for the framework type {@code ln.base_data.AbstractDataType}: the usual implementation of
 * {@link DataType} for a static value class. Every instance registers itself under its id and name, so that
 * {@link DataUtils} can find it again when reading stored types.
 *
 * @param <T> the value class
 */
public class AbstractDataType<T extends Data> implements DataType<T>, JDBCCapableDataType, Serializable {

	private static final long serialVersionUID = 1L;

	static final Map<Integer, AbstractDataType<?>> BY_ID = new ConcurrentHashMap<>();
	static final Map<String, AbstractDataType<?>> BY_NAME = new ConcurrentHashMap<>();

	private static volatile boolean decodingCachesEnabled;

	private final int id;
	private final String name;
	private final String uiNameDE;
	private transient volatile UIName uiName;
	private final ParameterCategory category;
	private final Class<T> valueClass;
	private final transient Supplier<T> nil;
	private final transient Function<String, T> decoder;
	private final transient Map<String, T> decodingCache = new ConcurrentHashMap<>();

	/**
	 * @param id       the id under which the type is stored
	 * @param name     the type name (the simple class name of the value class)
	 * @param uiName   the German display name
	 * @param category the parameter category
	 * @param valueClass the value class
	 * @param nil      gives the NIL value (a supplier, so that the value class may create its NIL after its TYPE)
	 * @param decoder  reads a non-empty encoded string; throws {@link InvalidDataException} when it is invalid
	 */
	public AbstractDataType(int id, String name, String uiName, ParameterCategory category, Class<T> valueClass,
			Supplier<T> nil, Function<String, T> decoder) {
		this.id = id;
		this.name = name;
		this.uiNameDE = uiName;
		this.category = category;
		this.valueClass = valueClass;
		this.nil = nil;
		this.decoder = decoder;
		BY_ID.putIfAbsent(id, this);
		BY_NAME.putIfAbsent(name, this);
	}

	/**
	 * Switches the caching of decoded values on or off for all types (on during a script run, where the same strings
	 * are decoded again and again). Switching it off empties the caches.
	 */
	public static void setDataDecodingCachesEnabled(boolean enabled) {
		decodingCachesEnabled = enabled;
		if (!enabled) {
			for (AbstractDataType<?> type : BY_ID.values()) {
				type.decodingCache.clear();
			}
		}
	}

	/** The type name, as written by {@link DataUtils#encodeDataType(DataType)}. */
	public String getName() {
		return name;
	}

	public Class<T> getValueClass() {
		return valueClass;
	}

	@Override
	public T NIL() {
		return nil.get();
	}

	@Override
	public T decode(String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return NIL();
		}
		if (decodingCachesEnabled) {
			return decodingCache.computeIfAbsent(encoded, decoder);
		}
		return decoder.apply(encoded);
	}

	@Override
	public T convert(Data data) {
		if (data == null || data.isNIL()) {
			return NIL();
		}
		if (valueClass.isInstance(data)) {
			return valueClass.cast(data);
		}
		try {
			return convertOther(data);
		} catch (InvalidDataException e) {
			// a value that is no value of this type converts to NIL
			return NIL();
		}
	}

	/** Converts a non-NIL value of another class; by default through its string form. */
	protected T convertOther(Data data) {
		String s = data instanceof UnicodeData ? ((UnicodeData<?>) data).stringValue() : data.encode();
		return decode(s);
	}

	@Override
	public DataType<T> getBaseDataType() {
		return this;
	}

	@Override
	public ParameterCategory getCategory() {
		return category;
	}

	@Override
	public int getEncoderID() {
		return id;
	}

	@Override
	public int getDecoderID() {
		return id;
	}

	/** The German display name (made on first use, as the text types may not be initialized yet at construction). */
	@Override
	public UIName getUIName() {
		if (uiName == null) {
			uiName = UIName.DE(uiNameDE);
		}
		return uiName;
	}

	/**
	 * The SQL column type: numbers, truth values, points in time, texts (of the constrained length, else long text),
	 * UUIDs and binary data can be stored; other types throw {@link InvalidDataException}.
	 */
	@Override
	public String createJDBCType(DataConstraint<?> constraint, JDBCTypeFactory factory) {
		switch (name) {
		case "Bool":
			return factory.createType(Types.BOOLEAN, -1, -1);
		case "Int8":
			return factory.createType(Types.TINYINT, -1, -1);
		case "Int16":
			return factory.createType(Types.SMALLINT, -1, -1);
		case "Int32":
		case "URIPort":
			return factory.createType(Types.INTEGER, -1, -1);
		case "Int64":
		case "OID":
			return factory.createType(Types.BIGINT, -1, -1);
		case "Float32":
			return factory.createType(Types.REAL, -1, -1);
		case "Float64":
			return factory.createType(Types.DOUBLE, -1, -1);
		case "Date":
			return factory.createType(Types.DATE, -1, -1);
		case "TimeOfDay":
			return factory.createType(Types.TIME, -1, -1);
		case "DateTime":
		case "UTC":
		case "UTC_MS":
			return factory.createType(Types.TIMESTAMP, -1, -1);
		case "UUID":
			return factory.createType(Types.CHAR, 36, -1);
		case "Binary":
			return factory.createType(Types.BLOB, -1, -1);
		default:
			break;
		}
		if (NIL() instanceof ln.base_data.num.DecimalData) {
			return factory.createType(Types.DECIMAL, 31, ((ln.base_data.num.DecimalData<?>) NIL()).getDecimalPlaces());
		}
		if (NIL() instanceof UnicodeData && !(NIL() instanceof ln.base_data.i18n.UIUnicodeData)) {
			if (constraint instanceof VarCharDataConstraint) {
				VarCharDataConstraint c = (VarCharDataConstraint) constraint;
				return factory.createType(c.shouldFillWithBlanks() ? Types.CHAR : Types.VARCHAR, c.getLength(), -1);
			}
			if (constraint instanceof TextLengthDataConstraint) {
				return factory.createType(Types.VARCHAR, ((TextLengthDataConstraint<?>) constraint).getLength(), -1);
			}
			return factory.createType(Types.LONGVARCHAR, -1, -1);
		}
		throw new InvalidDataException("Der Datentyp " + name + " kann nicht in einer SQL-Spalte gespeichert werden");
	}

	/** The symbol of the type, chosen by its name and category. */
	@Override
	public Symbol getSymbol() {
		switch (name) {
		case "Bool":
			return Symbol.CHECKBOX_SELECTED;
		case "Int8":
			return Symbol.BYTE_16;
		case "Int16":
			return Symbol.SHORT_16;
		case "Int32":
			return Symbol.INT_16;
		case "Int64":
			return Symbol.LONG_16;
		case "Float32":
			return Symbol.FLOAT_16;
		case "Float64":
			return Symbol.DOUBLE_16;
		case "VarChar":
			return Symbol.VARCHAR_16;
		case "TextBlock":
		case "UITextBlock":
			return Symbol.TEXTAREA_16;
		case "Password":
			return Symbol.PASSWORD;
		case "UUID":
			return Symbol.OID_16;
		case "Binary":
		case "FileBinary":
			return Symbol.BINARY;
		case "Image":
		case "Symbol":
			return Symbol.IMAGE_16;
		case "Unknown":
		case "AnyData":
			return Symbol.ANY_DATA_16;
		default:
			break;
		}
		if (name.startsWith("Decimal") || name.equals("MonetaryItem")) {
			return Symbol.DECIMAL_16;
		}
		switch (category) {
		case STRING:
			return Symbol.TEXT_16;
		case NUMBER:
			return Symbol.DECIMAL_16;
		case TIME:
			return Symbol.DATE_AND_TIME_16;
		case CONNECTION:
			return Symbol.DATABASE_BLUE;
		default:
			return Symbol.DEFAULT_16;
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AbstractDataType && ((AbstractDataType<?>) obj).id == id
				&& ((AbstractDataType<?>) obj).name.equals(name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, name);
	}

	@Override
	public String toString() {
		return name;
	}

	/** Keeps one instance per type when deserialized. */
	protected Object readResolve() {
		AbstractDataType<?> known = BY_ID.get(id);
		return known != null ? known : this;
	}
}
