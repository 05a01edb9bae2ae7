package com.calnolio.lisa.connections.test;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.test.AbstractQueryFrame}. */
public abstract class AbstractQueryFrame<T> {
}
