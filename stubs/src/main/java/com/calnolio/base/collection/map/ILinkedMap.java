package com.calnolio.base.collection.map;

import java.util.LinkedHashMap;

/** Stands in for the framework type {@code com.calnolio.base.collection.map.ILinkedMap}: an immutable map that keeps insertion order. */
public interface ILinkedMap<K, V> extends IMap<K, V> {

	/** The map of the given entries, in their order; a later entry for the same key replaces an earlier one. */
	static <K, V> ILinkedMap<K, V> ofAll(Iterable<? extends RMap.Entry<? extends K, ? extends V>> entries) {
		LinkedHashMap<K, V> map = new LinkedHashMap<>();
		for (RMap.Entry<? extends K, ? extends V> e : entries) {
			map.put(e.key(), e.value());
		}
		return new MapImpl.Immutable<>(map);
	}
}
