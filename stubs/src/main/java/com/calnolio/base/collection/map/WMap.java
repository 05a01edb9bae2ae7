package com.calnolio.base.collection.map;

import java.util.LinkedHashMap;

/** Stands in for the framework type {@code com.calnolio.base.collection.map.WMap}: a writable map (insertion order). */
public interface WMap<K, V> extends RMap<K, V> {

	static <K, V> WMap<K, V> of() {
		return new MapImpl.Mutable<>(new LinkedHashMap<>());
	}

	/** Adds a new key; a key that is already there is an error. */
	WMap<K, V> inject(K key, V value);

	/** Puts {@code value} for {@code key}, replacing any value it had. */
	WMap<K, V> force(K key, V value);

	/** Removes {@code key}. */
	WMap<K, V> extract(Object key);

	/** Removes {@code key} and returns the value it had, or null. */
	V absentReturningValue(Object key);
}
