/*
 * Property change operation assembled from a property name, a reader and a writer. Each
 * constructor adapts the simpler functional forms it accepts (Function, BiConsumer) into the
 * context-taking ComplexReadFunction and ComplexWriteFunction, so getValue and doSetValue deal
 * with a single shape. A write happens only when the new value differs from the old one under
 * Util.equals, and the returned boolean reports whether it did. As a ClassOperationFilter it
 * exposes an optional node class, which only the four-argument constructor sets.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.util.operations.ClassOperationFilter;

import java.util.function.BiConsumer;
import java.util.function.Function;

import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultPropertyChangeOperation<T extends IDENode, V> extends AbstractPropertyChangeOperation<T, V> implements ClassOperationFilter {

    private final String propertyName;
    private final ComplexWriteFunction<T, V> writer;
    private final ComplexReadFunction<T, V> reader;
    /**
     * Stays null unless the four-argument constructor supplied a class.
     */
    private Class<? extends IDENode> filterClass;

    public DefaultPropertyChangeOperation(@NotNull String propertyName, @NotNull Function<T, V> reader, @NotNull ComplexWriteFunction<T, V> writer, Class<? extends IDENode> filterClass) {
        this.filterClass = null;
        this.propertyName = propertyName;
        this.writer = writer;
        // The plain reader ignores the context it is handed.
        this.reader = (t,c) -> reader.apply(t);
        this.filterClass = filterClass;
    }

    public DefaultPropertyChangeOperation(@NotNull String propertyName, @NotNull Function<T, V> reader, @NotNull BiConsumer<T, V> writer) {
        filterClass = null;
        this.propertyName = propertyName;
        // The BiConsumer writer drops the context argument.
        this.writer = (t,c,v) -> { writer.accept(t,v); };
        this.reader = (t,c) -> reader.apply(t);
    }

    public DefaultPropertyChangeOperation(@NotNull String propertyName, @NotNull Function<T, V> reader, @NotNull ComplexWriteFunction<T, V> writer) {
        filterClass = null;
        this.propertyName = propertyName;
        this.writer = writer;
        this.reader = (t,c) -> reader.apply(t);
    }

    public DefaultPropertyChangeOperation(@NotNull String propertyName, @NotNull ComplexReadFunction<T, V> reader, @NotNull ComplexWriteFunction<T, V> writer) {
        filterClass = null;
        this.propertyName = propertyName;
        this.writer = writer;
        this.reader = reader;
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public V getValue(IDEContext context, T node) {
        // Note the argument order flips here: the stored function takes the node first, then the
        // context.
        return reader.getValue(node, context);
    }

    @Override
    protected boolean doSetValue(IDEContext context, T node, V oldValue, V newValue) {
        // Example: old value "a" and new value "a" give false, so the writer is not called and the
        // caller learns nothing changed.
        final boolean b = !Util.equals(newValue, oldValue);
        if (b)
            writer.setValue(node, context, newValue);
        return b;
    }

    /**
     * Returns the class to filter for, or null if none was given.
     */
    @Override
    @Nullable
    public Class<? extends IDENode> getFilterClass() {
        return filterClass;
    }

    @FunctionalInterface
    public interface ComplexWriteFunction<T extends IDENode, V> {
        void setValue(T t, IDEContext context, V value);
    }

    @FunctionalInterface
    public interface ComplexReadFunction<T extends IDENode, V> {
        V getValue(T t, IDEContext context);
    }
}
