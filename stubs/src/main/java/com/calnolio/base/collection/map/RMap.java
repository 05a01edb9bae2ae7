package com.calnolio.base.collection.map;

import java.util.Map;

import com.calnolio.base.collection.iterate.ObjectIterable;

/** Stands in for the framework type {@code com.calnolio.base.collection.map.RMap}: a readable map, iterable over its entries. */
public interface RMap<K, V> extends ObjectIterable<RMap.Entry<K, V>> {

	int size();

	default boolean isEmpty() {
		return size() == 0;
	}

	boolean containsKey(Object key);

	/** The value for {@code key}, or null if there is none. */
	V getOrNull(Object key);

	ObjectIterable<K> keys();

	ObjectIterable<V> values();

	/** Stands in for the framework type {@code com.calnolio.base.collection.map.RMap.Entry}: a key and its value. */
	interface Entry<K, V> {

		K key();

		V value();

		static <K, V> Entry<K, V> of(K key, V value) {
			return new MapImpl.SimpleEntry<>(key, value);
		}

		/** The framework form of a JDK map entry. */
		static <K, V> Entry<K, V> of(Map.Entry<? extends K, ? extends V> entry) {
			return new MapImpl.SimpleEntry<>(entry.getKey(), entry.getValue());
		}
	}
}
