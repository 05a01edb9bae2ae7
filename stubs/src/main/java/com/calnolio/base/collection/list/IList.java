package com.calnolio.base.collection.list;

/** Stands in for the framework type {@code com.calnolio.base.collection.list.IList}. */
public class IList<T> extends com.calnolio.base.collection.list.RList<T> {
}
