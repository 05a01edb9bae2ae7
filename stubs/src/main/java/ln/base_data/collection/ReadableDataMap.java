package ln.base_data.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.RMap;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.ParameterCategory;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.collection.ReadableDataMap}: an immutable map of values that keeps
 * its insertion order, itself a value. It iterates over its entries.
 *
 * @param <K> the key class
 * @param <V> the value class
 */
public final class ReadableDataMap<K, V> extends Data<ReadableDataMap<K, V>> implements RMap<K, V> {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("rawtypes")
	private static final ReadableDataMap NIL = new ReadableDataMap<>(null);

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static final DataType<ReadableDataMap> TYPE = new AbstractDataType<>(402, "ReadableDataMap", "Zuordnung",
			ParameterCategory.OTHER, ReadableDataMap.class, () -> NIL, ReadableDataMap::decode);

	private final Map<K, V> map;

	private ReadableDataMap(Map<K, V> map) {
		this.map = map;
	}

	/** The NIL map, typed for the caller. */
	@SuppressWarnings("unchecked")
	public static <K, V> ReadableDataMap<K, V> GENERIC_NIL() {
		return NIL;
	}

	/**
	 * The map of the given entries, in their order. The entries are taken as of the key and value types the
	 * caller expects, so a map built from an untyped builder can be read as a typed data map.
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> ReadableDataMap<K, V> valueOf(ILinkedMap<?, ?> entries) {
		Map<K, V> copy = new LinkedHashMap<>();
		for (RMap.Entry<?, ?> e : entries) {
			copy.put((K) e.key(), (V) e.value());
		}
		return new ReadableDataMap<>(Collections.unmodifiableMap(copy));
	}

	/** The map of the entries of a JDK map, in its iteration order. */
	public static <K, V> ReadableDataMap<K, V> valueOf(Map<? extends K, ? extends V> entries) {
		return new ReadableDataMap<>(Collections.unmodifiableMap(new LinkedHashMap<>(entries)));
	}

	private static ReadableDataMap<Data, Data> decode(String encoded) {
		Map<Data, Data> items = new LinkedHashMap<>();
		List<String> parts = DataUtils.splitEncoded(encoded.substring(1));
		for (int i = 0; i + 1 < parts.size(); i += 2) {
			items.put(DataUtils.decodeData(parts.get(i)), DataUtils.decodeData(parts.get(i + 1)));
		}
		return new ReadableDataMap<>(Collections.unmodifiableMap(items));
	}

	private Map<K, V> items() {
		return map == null ? Collections.emptyMap() : map;
	}

	@Override
	protected Object value() {
		return map;
	}

	/** Key and value of each entry with their types, after a leading '(' (so that the empty map is not NIL). */
	@Override
	public String encode() {
		if (map == null) {
			return "";
		}
		List<String> parts = new ArrayList<>();
		for (Map.Entry<K, V> e : map.entrySet()) {
			parts.add(DataUtils.encodeData((Data) e.getKey()));
			parts.add(DataUtils.encodeData((Data) e.getValue()));
		}
		return "(" + DataUtils.joinEncoded(parts);
	}

	/** The display forms of the entries as {@code key = value}, separated by ", ". */
	@Override
	public Text format(DataFormatContext context) {
		if (map == null) {
			return Text.NIL;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<K, V> e : map.entrySet()) {
			sb.append(sb.length() > 0 ? ", " : "").append(((Data) e.getKey()).format(context).stringValue()).append(" = ")
					.append(((Data) e.getValue()).format(context).stringValue());
		}
		return Text.valueOf("(" + sb + ")");
	}

	/**
	 * The value for the key, typed as the caller expects it (the values of a property map have different types).
	 *
	 * @throws NoSuchElementException if the map has no such key
	 * @throws ClassCastException     if the value is not of the expected type
	 */
	@SuppressWarnings("unchecked")
	public <R extends V> R get(Data key) {
		if (!items().containsKey(key)) {
			throw new NoSuchElementException("Kein Eintrag für '" + key + "'");
		}
		return (R) map.get(key);
	}

	/** The value for the key, or {@code null} if there is none; typed as the caller expects it. */
	@SuppressWarnings("unchecked")
	public <R extends V> R getIfPresent(Data key) {
		return (R) items().get(key);
	}

	@Override
	public V getOrNull(Object key) {
		return items().get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return items().containsKey(key);
	}

	@Override
	public int size() {
		return items().size();
	}

	/** The first entry, or {@code null} if the map is empty. */
	public RMap.Entry<K, V> first() {
		Iterator<RMap.Entry<K, V>> it = iterator();
		return it.hasNext() ? it.next() : null;
	}

	@Override
	public Iterator<RMap.Entry<K, V>> iterator() {
		Iterator<Map.Entry<K, V>> it = items().entrySet().iterator();
		return new Iterator<RMap.Entry<K, V>>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public RMap.Entry<K, V> next() {
				return RMap.Entry.of(it.next());
			}
		};
	}

	@Override
	public ObjectIterable<K> keys() {
		return () -> items().keySet().iterator();
	}

	@Override
	public ObjectIterable<V> values() {
		return () -> items().values().iterator();
	}

	/** The entries as an unmodifiable JDK map. */
	public Map<K, V> asMap() {
		return Collections.unmodifiableMap(items());
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public DataType<ReadableDataMap<K, V>> getDataType() {
		return (DataType) TYPE;
	}
}
