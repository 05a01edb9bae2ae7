package com.calnolio.base.collection.list;

/** Stands in for the framework type {@code com.calnolio.base.collection.list.WList}. */
public class WList<T> extends com.calnolio.base.collection.list.RList<T> {
}
