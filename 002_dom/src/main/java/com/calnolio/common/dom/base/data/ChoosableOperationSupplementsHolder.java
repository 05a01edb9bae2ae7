package com.calnolio.common.dom.base.data;

import java.util.Set;

/** Implementing class can hold a number of choosable operation supplements.
**/
public interface ChoosableOperationSupplementsHolder {

    /**
     * Returns the operation supplements a user may choose from for this holder; being a set, each
     * supplement appears at most once.
     */
    public Set<OperationSupplement> getChoosableOperationSupplements();
}
