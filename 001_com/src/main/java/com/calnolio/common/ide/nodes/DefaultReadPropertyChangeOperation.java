/*
 * Read-only property operation that computes its value from the node plus the node resolver held
 * by the context's external access manager. Setting is a no-op that reports no change, and
 * validation relevance defaults to true through the two-argument constructor.
 */
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.sections.PropertyChangeOperation;

import java.util.function.BiFunction;

/**
 * Read-only property change operation.
 */
public final class DefaultReadPropertyChangeOperation<T extends IDENode, V> implements PropertyChangeOperation<T, V> {

    private final String propertyName;
    private final BiFunction<NodeResolver, T, V> reader;
    private final boolean validationRelevant;

    public DefaultReadPropertyChangeOperation(String propertyName, BiFunction<NodeResolver, T, V> reader, boolean validationRelevant) {
        this.propertyName = propertyName;
        this.reader = reader;
        this.validationRelevant = validationRelevant;
    }

    public DefaultReadPropertyChangeOperation(String propertyName, BiFunction<NodeResolver, T, V> reader) {
        this(propertyName, reader, true);
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public V getValue(IDEContext context, T node) {
        // The resolver is fetched from the context on every read rather than stored.
        return reader.apply(context.getExternalAccessManager().getNodeResolver(), node);
    }

    @Override
    public boolean setValue(IDEContext context, T node, V value) {
        // The value is ignored; false tells the caller that nothing changed.
        return false;
    }

    @Override
    public boolean isReadOnlyProperty() {
        return true;
    }

    @Override
    public boolean isValidationRelevantProperty() {
        return validationRelevant;
    }
}
