package com.calnolio.common.ide.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A helping class to determine the parameter type of a class implementing this class.
 * 
 * @param <T> the type-parameter
 */
public abstract class TypeContainer<T> {
    private Type type;

    protected TypeContainer() {
        // Works only for a direct anonymous or concrete subclass with a concrete argument, e.g.
        // new TypeContainer<List<String>>(){} gives List<String>; a raw subclass fails with
        // ClassCastException.
        this.type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Package-private so only RestAccess and this package read it.
     */
    Type getType() {
        return type;
    }
}
