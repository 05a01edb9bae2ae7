/*
 * A complex property that is its own persistent representation. Killing it does nothing, its
 * persistent form is the object itself, and its creator just casts the stored value back to the
 * property type.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;

import org.jetbrains.annotations.NotNull;

public class SelfRepresentativeComplexProperty<T> implements ComplexProperty<T> {

    @Override
    public final void kill(IDEContext ideContext) {}

    @Override
    public final @NotNull ObjectCreator<T> getObjectCreator() {
        return (c,n,v) -> (ComplexProperty<T>) v;
    }

    @Override
    public final T getPersistentRepresentation() {
        return (T) this;
    }

}
