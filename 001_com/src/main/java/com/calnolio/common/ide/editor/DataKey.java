/*
 * Typed keys for ComponentDataProvider lookups: each key holds a unique name, and getData passes
 * that name to the provider and casts the untyped result to the key's type.
 */
package com.calnolio.common.ide.editor;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.editor.develop.BreakpointSupport;
import com.calnolio.common.ide.editor.tree.core.TreeComponent;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataKey<T> {
    /**
     * Registry of every created key by name; the static key fields below fill it during class
     * initialisation, so it must be declared before them.
     */
    private static final Map<String, DataKey<?>> dataKeys = new HashMap<>();

    public static final DataKey<IDENode> CURRENT_IDE_NODE = DataKey.create("CurrentIDENode");
    public static final DataKey<TreeComponent> TREE_COMPONENT = DataKey.create("TreeComponent");
    public static final DataKey<BreakpointSupport> BREAKPOINT_SUPPORT = DataKey.create("BreakPointSupport");

    private final String name;

    private DataKey(@NotNull String name) {
        this.name = name;
    }

    private static <T> DataKey<T> create(String name) {
        // A repeated name throws, so two keys can never read the same provider entry.
        if (dataKeys.get(name) != null) {
            throw new IllegalStateException("duplicate data key " + dataKeys.get(name).name);
        }
        DataKey<T> key = new DataKey<>(name);
        dataKeys.put(name, key);
        return key;
    }

    public boolean is(String dataId) {
        return name.equals(dataId);
    }

    @Nullable
    public T getData(@NotNull ComponentDataProvider provider) {
        return (T)provider.getData(name);
    }

    @NotNull String getName() {
        return name;
    }

}
