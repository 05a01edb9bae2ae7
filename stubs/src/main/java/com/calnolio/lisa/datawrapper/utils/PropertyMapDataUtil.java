package com.calnolio.lisa.datawrapper.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.calnolio.base.collection.map.RMap;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Text;
import ln.base_data.text.UnicodeData;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil}.
 * <p>
 * Converts between the property maps that nodes store themselves in (Java maps from property name to data value) and
 * their stored form as data values ({@link ReadableDataMap} with text keys, {@link ReadableDataList}). Orders are
 * kept.
 */
public final class PropertyMapDataUtil {
	private PropertyMapDataUtil() {
	}

	/** @return the property map as a data value with text keys */
	public static ReadableDataMap<Text, Data> wrapPropertyMap(Map<String, ? extends Data> properties) {
		Map<Text, Data> entries = new LinkedHashMap<>();
		properties.forEach((key, value) -> entries.put(Text.valueOf(key), value));
		return ReadableDataMap.valueOf(entries);
	}

	/** @return the stored property map as a Java map from property name to value */
	public static Map<String, Data> unwrapPropertyMap(ReadableDataMap<? extends Data, ? extends Data> map) {
		Map<String, Data> properties = new LinkedHashMap<>();
		if (map != null && !map.isNIL()) {
			for (RMap.Entry<? extends Data, ? extends Data> entry : map) {
				properties.put(keyString(entry.key()), entry.value());
			}
		}
		return properties;
	}

	private static String keyString(Data<?> key) {
		return key instanceof UnicodeData ? ((UnicodeData<?>) key).stringValue() : key.encode();
	}

	/** @return the elements of the list (a {@link ReadableDataList}); empty for null and NIL */
	@SuppressWarnings("unchecked")
	public static <T> List<T> fromReadableDataList(Data<?> list) {
		List<T> result = new ArrayList<>();
		if (list != null && !list.isNIL()) {
			for (Object element : (ReadableDataList<?>) list) {
				result.add((T) element);
			}
		}
		return result;
	}

	/** @return the property maps of the list, each converted by the function */
	@SuppressWarnings("unchecked")
	public static <R> List<R> fromReadableDataList(Data<?> list,
			Function<? super ReadableDataMap<Text, Data>, ? extends R> converter) {
		List<R> result = new ArrayList<>();
		if (list != null && !list.isNIL()) {
			for (Object element : (ReadableDataList<?>) list) {
				result.add(converter.apply((ReadableDataMap<Text, Data>) element));
			}
		}
		return result;
	}

	/** @return the entries of the map as a Java map; empty for null and NIL */
	public static <K, V> Map<K, V> fromReadableDataMap(ReadableDataMap<K, V> map) {
		return fromReadableDataMap(map, Function.identity(), Function.identity());
	}

	/** @return the entries of the map, keys and values converted by the functions */
	public static <K, V, K2, V2> Map<K2, V2> fromReadableDataMap(ReadableDataMap<K, V> map,
			Function<? super K, ? extends K2> keyConverter, Function<? super V, ? extends V2> valueConverter) {
		Map<K2, V2> result = new LinkedHashMap<>();
		if (map != null && !map.isNIL()) {
			for (RMap.Entry<K, V> entry : map) {
				result.put(keyConverter.apply(entry.key()), valueConverter.apply(entry.value()));
			}
		}
		return result;
	}

	/** @return the Java map as a data value */
	public static <K, V> ReadableDataMap<K, V> toReadableDataMap(Map<K, V> map) {
		return ReadableDataMap.valueOf(new LinkedHashMap<>(map));
	}

	/** @return the Java map as a data value, keys and values converted by the functions */
	public static <K, V, K2, V2> ReadableDataMap<K2, V2> toReadableDataMap(Map<K, V> map,
			Function<? super K, ? extends K2> keyConverter, Function<? super V, ? extends V2> valueConverter) {
		Map<K2, V2> entries = new LinkedHashMap<>();
		map.forEach((key, value) -> entries.put(keyConverter.apply(key), valueConverter.apply(value)));
		return ReadableDataMap.valueOf(entries);
	}

	/**
	 * For {@code Map.computeIfAbsent}: a property that every stored node has is missing.
	 *
	 * @throws IllegalArgumentException always, naming the property
	 */
	public static <K, V> V throwMissingValueException(K key) {
		throw new IllegalArgumentException("Die Eigenschaft '" + key + "' fehlt!");
	}
}
