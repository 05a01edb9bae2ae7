package com.calnolio.common.ide.nodes.structure;

import com.calnolio.common.ide.validation.IDENodeValidationState;

import ln.base_binding.object.ObservableObject;

/**
 * Offers the validation state of a node's sub-tree as an observable property.
 */
public interface TreeValidationState extends ObservableObject<IDENodeValidationState> {
    /**
     * Pauses the state event propagation until {@link #resumeEvents()} is called
     * (in case of several calls, the numbers must match).
     * @see #resumeEvents() 
     */
    void pauseEvents();
    
    /**
     * Resumes any previously suspended state event propagation.
     * Only applies when {@link #pauseEvents()} called a corresponding 
     * number of times before.
     * @see #pauseEvents() 
     */
    void resumeEvents();
}
