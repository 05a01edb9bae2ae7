package com.calnolio.common.dom.base.node;

import java.util.List;

import ln.base_data.Data;

public interface Validatable {

    /**
     * Collect data for validity messages. Implementations might be required not to alter their state.
     *
     * @param messages all data for validity messages should be appended here
     */
    public void validateNode(List<Data> messages);

    /**
     * When false, the node is never queued, and its own messages are cleared instead.
     */
    public boolean validationPossible();
    
    /**
     * When false, results are passed to listeners but are not kept between runs.
     */
    public boolean shouldSaveValidationState();
}
