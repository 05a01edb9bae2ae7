package com.calnolio.base.collection.map;

/** Stands in for the framework type {@code com.calnolio.base.collection.map.RMap}. */
public class RMap<T,U> {

	/** Stands in for the framework type {@code com.calnolio.base.collection.map.RMap.Entry}. */
	public static class Entry<T,U> {
	}
}
