package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;

/**
 * This is the {@link PropertyChangeAction} implementation for {@link Map} entries.
 * This allows storing a map entry by giving the map entry's key.
 *
 * @param <T> the map entry's key type
 */
public class ChangePropertyMapAction<T> extends PropertyChangeAction {

    private final T mapKey;

    /**
     * Constructor.
     *
     * @param ideContext IDEContext
     * @param source the source which provides the {@link Map} via the {@link MapPropertyOwner} interface
     * @param propertyName the name of the {@link Map}
     * @param newValue the new value
     * @param mapKey the key of the map entry
     */
    public <N extends IDENode & MapPropertyOwner<T>> ChangePropertyMapAction(IDEContext ideContext, N source,
            String propertyName, Object newValue, T mapKey) {
        super(ideContext, source, propertyName, newValue);
        // Map keys must be plain values; the check only runs with assertions enabled.
        assert !(mapKey instanceof ComplexProperty);
        this.mapKey = mapKey;
    }

    @Override
    protected Object getValue(IDEContext ideContext, AbstractIDENode node) {
        // Reads and writes go through the node's map entry for mapKey instead of a plain property.
        return ((MapPropertyOwner<T>) node).getMapEntry(ideContext, mapKey, getPropertyName());
    }

    @Override
    protected void setValue(IDEContext ideContext, AbstractIDENode node, Object newValue) {
        ((MapPropertyOwner<T>) node).setMapEntry(ideContext, mapKey, getPropertyName(), newValue);
    }

}
