package com.calnolio.base.collection.map;

/** Stands in for the framework type {@code com.calnolio.base.collection.map.ILinkedMap}. */
public class ILinkedMap<T,U> {
}
