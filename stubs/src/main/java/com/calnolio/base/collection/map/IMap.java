package com.calnolio.base.collection.map;

import java.util.LinkedHashMap;

/** Stands in for the framework type {@code com.calnolio.base.collection.map.IMap}: an immutable map. */
public interface IMap<K, V> extends RMap<K, V> {

	/** The empty map. */
	static <K, V> IMap<K, V> of() {
		return new MapImpl.Immutable<>(new LinkedHashMap<>());
	}
}
