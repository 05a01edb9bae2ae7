/*
 * Holds a fixed record of named fields as two parallel lists, where index i of the identifier list
 * names the value at index i. Each value is wrapped in its own SimpleObject at construction.
 * getValue reads through that wrapper, so it returns whatever the wrapper currently holds.
 */
package com.calnolio.common.ide.nodes.rest.datastructure;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;

import ln.base_binding.object.ObservableObject;
import ln.base_binding.object.SimpleObject;
import ln.source.api.struct.R_Struct;

import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of {@link R_Struct}.
 */
public abstract class AbstractReadableStruct implements R_Struct {
    private final RList<String> fieldIdentifiers;
    private final RList<ObservableObject<?>> observables;

    protected AbstractReadableStruct(Iterable<String> fieldIdentifiers, Iterable<Object> data) {
        this.fieldIdentifiers = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(fieldIdentifiers));
        // Both iterables are read once and in order, so a field's index is its position in them,
        // and the two must list the fields in the same order.
        this.observables = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(data).map(it -> new SimpleObject(it)));
        // The count check runs only with assertions enabled; otherwise size() reports the number
        // of values, not of identifiers.
        assert this.fieldIdentifiers.size() == this.observables.size() : "Number of field names does not match number of supplied data!";
    }

    @Override
    public int size() {
        return observables.size();
    }

    @Override
    public String getFieldIdentifier(int fieldNr) {
        return fieldIdentifiers.get(fieldNr);
    }

    @Nullable
    @Override
    public Object getValue(int fieldNr) {
        return observables.get(fieldNr).get();
    }

    @Override
    public ObservableObject<?> getObservable(int fieldNr) {
        return observables.get(fieldNr);
    }
}
