package com.calnolio.base.collection.map;

/** Stands in for the framework type {@code com.calnolio.base.collection.map.WMap}. */
public class WMap<T,U> extends com.calnolio.base.collection.map.RMap<T,U> {
}
