package com.calnolio.base.collection.map;

import java.util.LinkedHashMap;

/** Stands in for the framework type {@code com.calnolio.base.collection.map.ILinkedMapBuilder}: collects entries into an {@link ILinkedMap}. */
public final class ILinkedMapBuilder<K, V> {

	private LinkedHashMap<K, V> map = new LinkedHashMap<>();

	private ILinkedMapBuilder() {
	}

	public static <K, V> ILinkedMapBuilder<K, V> of() {
		return new ILinkedMapBuilder<>();
	}

	/** Adds a new key; a key that is already there is an error. */
	public ILinkedMapBuilder<K, V> inject(K key, V value) {
		if (map.containsKey(key)) {
			throw new IllegalArgumentException("key already present: " + key);
		}
		map.put(key, value);
		return this;
	}

	/** Adds all entries of {@code entries} as by {@link #inject}. */
	public ILinkedMapBuilder<K, V> injectAll(Iterable<? extends RMap.Entry<? extends K, ? extends V>> entries) {
		for (RMap.Entry<? extends K, ? extends V> e : entries) {
			inject(e.key(), e.value());
		}
		return this;
	}

	/** Puts {@code value} for {@code key}, replacing any value it had. */
	public ILinkedMapBuilder<K, V> force(K key, V value) {
		map.put(key, value);
		return this;
	}

	/** Removes {@code key} and returns the value it had, or null. */
	public V absentReturningValue(Object key) {
		return map.remove(key);
	}

	/** The map built so far; the builder starts over empty. */
	public ILinkedMap<K, V> build() {
		ILinkedMap<K, V> result = new MapImpl.Immutable<>(map);
		map = new LinkedHashMap<>();
		return result;
	}
}
