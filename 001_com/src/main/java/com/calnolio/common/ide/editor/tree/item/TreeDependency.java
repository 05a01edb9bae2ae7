/*
 * Describes what a tree item depends on: a path of property names and whether it is a NODE or a
 * PROPERTY. The path is joined with dots into a key, and equality and hashing use only that key
 * and the type.
 */
package com.calnolio.common.ide.editor.tree.item;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeDependency {
    public static final TreeDependency NODE;
    public static final String[] EMPTY_PROPERTIES = new String[0];
    @NotNull
    private final String[] properties;
    @Nullable
    private final String key;
    @NotNull
    private final Type type;

    TreeDependency(@NotNull String[] properties, @NotNull Type type) {
        this.properties = properties;
        this.type = type;
        // Joins the path with dots, so the properties a and b give the key "a.b"; an empty path
        // gives a null key.
        this.key = properties.length == 0 ? null : Arrays.stream(properties).collect(Collectors.joining("."));
    }

    @Nullable
    public String getSourceProperty() {
        return properties.length == 0 ? null : properties[0];
    }

    @NotNull
    String[] getProperties() {
        // Returns the internal array itself; changing its elements does not update the key
        // computed at construction.
        return properties;
    }

    @NotNull
    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "TreeDependency{"
                + "properties=" + Arrays.toString(properties)
                + ", key='" + key + '\''
                + ", type=" + type
                + '}';
    }

    static {
        // Has an empty path and a null key, so it equals only other NODE dependencies with an
        // empty path.
        NODE = new TreeDependency(EMPTY_PROPERTIES, Type.NODE);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TreeDependency that = (TreeDependency) o;

        // The array is not compared, so the single property "a.b" equals the two properties a and
        // b of the same type; getClass also keeps subclasses from ever equalling the base class.
        if (key != null ? !key.equals(that.key) : that.key != null) {
            return false;
        }
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + type.hashCode();
        return result;
    }

    public enum Type {NODE, PROPERTY}
}
