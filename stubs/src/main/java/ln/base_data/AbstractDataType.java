package ln.base_data;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import ln.base_data.i18n.UIName;
import ln.base_data.text.UnicodeData;

/**
 * Stands in for the framework type {@code ln.base_data.AbstractDataType}: the usual implementation of
 * {@link DataType} for a static value class. Every instance registers itself under its id and name, so that
 * {@link DataUtils} can find it again when reading stored types.
 *
 * @param <T> the value class
 */
public class AbstractDataType<T extends Data> implements DataType<T>, Serializable {

	private static final long serialVersionUID = 1L;

	static final Map<Integer, AbstractDataType<?>> BY_ID = new ConcurrentHashMap<>();
	static final Map<String, AbstractDataType<?>> BY_NAME = new ConcurrentHashMap<>();

	private static volatile boolean decodingCachesEnabled;

	private final int id;
	private final String name;
	private final UIName uiName;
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
		this.uiName = UIName.DE(uiName);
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
		return convertOther(data);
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

	@Override
	public UIName getUIName() {
		return uiName;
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
