package com.calnolio.common.ide.nodes.util;

/**
 * A simple mutable container for a single, possibly absent value.
 */
public class ObjectContainer<T> {

    private T value;

    public ObjectContainer() {}

    public ObjectContainer(T value) {
        this.value = value;
    }

    /**
     * Returns null when no value was ever set or null was stored; hasValue reflects the same case.
     */
    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public boolean hasValue() {
        return value != null;
    }
}
