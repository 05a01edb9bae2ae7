package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;

import java.util.List;
import java.util.function.Function;

import ln.base_data.Data;

/**
 *
 * An operation used for a property-change operation that works on a list value with a constant
 * reference.
 * <p>
 *     This change operation always exchanges the content of it's list already existing
 *     in the {@link IDENode} with a list of new elements.
 * </p>
 *
 * @param <T> The node Class
 * @param <V> A ListValue
 */
public final class SimpleListPropertyChangeOperation<T extends IDENode, V extends Data>
        extends AbstractPropertyChangeOperation<T, List<V>> {

    private final String propertyName;
    private final Function<T, List<V>> valueFunction;

    /**
     * Creates a new {@link SimpleListPropertyChangeOperation} with the property name and
     * the value of the property.
     *
     * @param propertyName      The property name of the list Values
     * @param valueFunction     Returns the value of the list property.
     */
    public SimpleListPropertyChangeOperation(String propertyName, Function<T, List<V>> valueFunction) {
        this.propertyName = propertyName;
        this.valueFunction = valueFunction;
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public List<V> getValue(IDEContext context, T node) {
        return valueFunction.apply(node);
    }

    @Override
    protected final boolean doSetValue(IDEContext context, T node, List<V> oldList, List<V> newList) {
        // When the lists are equal nothing is touched and false is returned, so no change is
        // reported.
        boolean changed = !oldList.equals(newList);
        if (changed) {
            // This removes the new elements from the old list. The list being edited is fetched
            // fresh through valueFunction on the next line, and its reference is kept while its
            // content is replaced.
            oldList.removeAll(newList);
            List<V> value = getValue(context, node);
            // Clear and addAll keep the same list instance that the node holds. If oldList is that
            // same instance, the removeAll above has already changed it.
            value.clear();
            value.addAll(newList);
        }
        return changed;
    }
}
