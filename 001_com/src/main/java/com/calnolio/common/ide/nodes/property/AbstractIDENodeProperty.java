/*
 * Stores a fixed property name for subclasses and, by default, matches a queried name only by
 * exact equality.
 */
package com.calnolio.common.ide.nodes.property;

import java.io.Serializable;

/**
 * Abstract base class of an IDE node property.
 */
public abstract class AbstractIDENodeProperty implements IDENodeProperty, Serializable {

    private final String name;

    protected AbstractIDENodeProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean matchesPropertyName(String propertyName) {
        // A null argument yields false, while a null stored name would throw here.
        return name.equals(propertyName);
    }
}
