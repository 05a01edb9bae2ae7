package com.calnolio.common.ide.io.legacy;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Simple storage for the context of a {@link IDEProjectLegacyHandler}.
 * <p>
 * It is used to store data required for legacy conversion like types, elements, lookup maps, etc.
 * from {@link IDENodeLegacyHandler}s that should only be computed once.
 */
public class IDEProjectLegacyContext
{
    private final Map<String, Object> values = new HashMap<>();

    /**
     * The supplier runs only the first time for each key; the unchecked cast fails at the use site
     * if two callers use one key for different types.
     */
    public <T> T computeIfAbsent(String key, Supplier<T> tSupplier)
    {
        //noinspection unchecked
        return (T) this.values.computeIfAbsent(key, k -> tSupplier.get());
    }
}
