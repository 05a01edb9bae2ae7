package com.calnolio.base.collection.set;

/** Stands in for the framework type {@code com.calnolio.base.collection.set.RSet}. */
public class RSet<T> {
}
