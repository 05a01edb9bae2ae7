package com.calnolio.lisa.dependency;

/** Stands in for the framework type {@code com.calnolio.lisa.dependency.DependentObjectsHandler}. */
public interface DependentObjectsHandler<T> {
}
