package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Handles references between nodes during an import.
 */
public interface ImportHandler {

    /**
     * Registers a setter that sets the reference if it is created later.
     */
    void addReferenceSetter(DashboardDataKey key, ReferenceSetter referenceSetter);

    /**
     * Is called when a node was created during the import.
     */
    void nodeCreated(AbstractIDENode abstractIDENode);

    /**
     * Adds a {@link Runnable} that is executed AFTER the import has finished.
     */
    void addFinalizer(Runnable finalizer);

    /**
     * Is called after the Import has finished.
     */
    void importFinished();

    /**
     * Called with the referenced node once it exists, or told via nodeNotFound if it never
     * appears.
     */
    interface ReferenceSetter<T extends IDENode>{
        /**
         * Sets the resolved reference.
         */
        void setReference(T reference);
        /**
         * Is called if the node that the given key is pointing to could not be imported and created after the import finished.
         */
        default void nodeNotFound(IDEContext context){}
    }

}
