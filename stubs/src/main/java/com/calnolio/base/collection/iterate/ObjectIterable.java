package com.calnolio.base.collection.iterate;

/** Stands in for the framework type {@code com.calnolio.base.collection.iterate.ObjectIterable}. */
public class ObjectIterable<T> {
}
